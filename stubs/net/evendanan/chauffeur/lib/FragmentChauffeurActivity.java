// Stand-in for the fragment-navigation library the settings screens were written against: an
// activity that shows one fragment at a time in its root element.
package net.evendanan.chauffeur.lib;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import net.evendanan.chauffeur.lib.experiences.TransitionExperiences;

public abstract class FragmentChauffeurActivity extends AppCompatActivity {
    /**
     * The id of the view the fragments are shown in.
     */
    protected abstract int getFragmentRootUiElementId();

    /**
     * Shows the fragment in place of the current one; Back returns to the current one.
     */
    public void addFragmentToUi(Fragment fragment, TransitionExperiences experience) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(experience.enterAnimation, experience.exitAnimation,
                        experience.enterAnimation, experience.exitAnimation)
                .replace(getFragmentRootUiElementId(), fragment)
                .addToBackStack(null)
                .commit();
    }
}
