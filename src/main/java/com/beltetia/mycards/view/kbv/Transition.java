package com.beltetia.mycards.view.kbv;

/**
 * What a {@link TransitionGenerator} returns. Nothing in the app builds or reads one yet.
 */
public class Transition {
}
