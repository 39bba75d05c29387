// Stand-in for the fragment-navigation library the settings screens were written against: the
// transitions FragmentChauffeurActivity.addFragmentToUi takes.
package net.evendanan.chauffeur.lib.experiences;

public final class TransitionExperiences {
    /**
     * Goes one screen deeper: the new fragment fades in over the current one, and Back returns.
     */
    public static final TransitionExperiences DEEPER_EXPERIENCE_TRANSITION =
            new TransitionExperiences(android.R.anim.fade_in, android.R.anim.fade_out);

    public final int enterAnimation;
    public final int exitAnimation;

    private TransitionExperiences(int enterAnimation, int exitAnimation) {
        this.enterAnimation = enterAnimation;
        this.exitAnimation = exitAnimation;
    }
}
