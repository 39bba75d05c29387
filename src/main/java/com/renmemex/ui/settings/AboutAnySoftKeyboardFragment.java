package com.renmemex.ui.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.android.renmemex.R;
import com.renmemex.keyboards.AnyKeyboard;
import com.renmemex.keyboards.KeyboardFactory;
import com.renmemex.keyboards.views.DemoAnyKeyboardView;

import java.util.Calendar;

import net.evendanan.chauffeur.lib.FragmentChauffeurActivity;
import net.evendanan.chauffeur.lib.experiences.TransitionExperiences;

public class AboutAnySoftKeyboardFragment extends Fragment {

    public static final String TAG = "AboutAnySoftKeyboardFragment";
    /**
     * Assigned in onViewCreated, which runs before onStart, so onStart can load a keyboard into
     * it.
     */
    public DemoAnyKeyboardView mDemoAnyKeyboardView;
    /**
     * Replaced with a fresh task on every onStart and cancelled in onStop.
     */
    public AsyncTask<Bitmap, Void, Palette.Swatch> mPaletteTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_anysoftkeyboard, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.ime_name);


        // Uses only the first enabled keyboard; List.get(0) throws if that list is empty.
        AnyKeyboard keyboard = KeyboardFactory.getEnabledKeyboards(getContext()).get(0)
                .createKeyboard(getContext(),
                        getResources().getInteger(com.renmemex.api.R.integer.keyboard_mode_normal));

        // Keys are sized with the demo view's themed dimensions before the keyboard is attached to
        // it.
        keyboard.loadKeyboard(mDemoAnyKeyboardView.getThemedKeyboardDimens());
        mDemoAnyKeyboardView.setKeyboard(keyboard);

        mPaletteTask = new AsyncTask<Bitmap, Void, Palette.Swatch>() {

            @Override
            public Palette.Swatch doInBackground(Bitmap... params) {
                // Only the first bitmap passed in is examined.
                Bitmap b = params[0];
                Palette detectedPalette = Palette.from(b).generate();

                Palette.Swatch bestSwatch = null;
                // Keeps the swatch with the largest population; with a strict less-than, ties keep
                // the earlier one, so populations 120, 300, 300 pick the second swatch.
                for (Palette.Swatch swatch : detectedPalette.getSwatches()) {
                    if (bestSwatch == null || bestSwatch.getPopulation() < swatch.getPopulation())
                        bestSwatch = swatch;
                }

                // Null when the palette produced no swatches, which onPostExecute checks for.
                return bestSwatch;
            }

            @Override
            public void onPostExecute(Palette.Swatch bestSwatch) {
                super.onPostExecute(bestSwatch);
                if (!isCancelled()) {
                    View view = AboutAnySoftKeyboardFragment.this.getView();
                    // The view can be gone if the fragment was torn down while the palette was
                    // computed.
                    if (bestSwatch != null && view != null) {
                        // An alpha of 200 out of 255 keeps the swatch colour but lets what is
                        // behind the link show through slightly.
                        int colorWithAlpha = Color.argb(200, Color.red(bestSwatch.getRgb()), Color.green(bestSwatch.getRgb()), Color.blue(bestSwatch.getRgb()));
                        TextView mAskGplusLink = (TextView) view.findViewById(R.id.ask_gplus_link);
                        // Palette picks the title text colour to stay readable on that swatch's
                        // colour.
                        mAskGplusLink.setTextColor(bestSwatch.getTitleTextColor());
                        mAskGplusLink.setBackgroundColor(colorWithAlpha);
                    }
                }
            }
        };

        // The demo view decides when to run the task and which bitmap to give it.
        mDemoAnyKeyboardView.startPaletteTask(mPaletteTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart makes a new task when the screen shows again.
        mPaletteTask.cancel(true);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        TextView theCopyrightText = (TextView) view.findViewById(R.id.about_copyright);
        // The year comes from the device clock each time the view is created and fills the
        // string's format argument.
        theCopyrightText.setText(getString(R.string.about_copyright_text, Calendar.getInstance().get(Calendar.YEAR)));

        // If the package lookup fails, the version line shows these defaults: an empty name and
        // code 0.
        String appVersionName = "";
        int appVersionCode = 0;
        try {
            PackageInfo packageInfo = view.getContext().getPackageManager().getPackageInfo(view.getContext().getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) view.findViewById(R.id.about_app_version)).setText(getString(R.string.version_text, appVersionName, appVersionCode));
        mDemoAnyKeyboardView = (DemoAnyKeyboardView) view.findViewById(R.id.demo_keyboard_view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // getView is non-null here because view state is restored after onViewCreated.
        TextView linksToLegalStuff = (TextView) getView().findViewById(R.id.about_legal_stuff_link);
        //making link clickable.
        SpannableStringBuilder textWithLink = new SpannableStringBuilder(linksToLegalStuff.getText());
        // Drops spans carried over from the layout text or an earlier restore before the single
        // link span is added.
        textWithLink.clearSpans();
        // The span runs from 0 to the text length, making the whole text one link.
        textWithLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((FragmentChauffeurActivity) getActivity()).addFragmentToUi(new AdditionalSoftwareLicensesFragment(), TransitionExperiences.DEEPER_EXPERIENCE_TRANSITION);
            }
        }, 0, linksToLegalStuff.getText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the TextView does not forward taps to the ClickableSpan.
        linksToLegalStuff.setMovementMethod(LinkMovementMethod.getInstance());
        linksToLegalStuff.setText(textWithLink);
    }

    /**
     * Static nested fragment so the framework can recreate it without an outer fragment instance.
     */
    public static class AdditionalSoftwareLicensesFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.additional_software_licenses, container, false);
        }

        @Override
        public void onStart() {
            super.onStart();
            getActivity().setTitle(R.string.about_additional_software_licenses);
        }
    }
}
