/*
 * Shows TorvenorBottomSheetDialogFragment on a running TestActivity and drives its dialog through
 * clicks and typed text. Every listener callback is recorded in order as a string, so a test can
 * compare the whole sequence in one check. The show helper creates the sheet, sets its id,
 * attaches the recording listener and idles the main looper before it returns the dialog. The
 * tests cover the Aadhaar and virtual id modes, the length checks and their toasts, and the
 * generate and hide callbacks.
 */
package com.torvenor.in.esign2sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TorvenorBottomSheetDialogFragmentTest {
    /**
     * Entries read like "proceed <vid>", so calls.toString() gives for example "[proceed
     * 123456789012]"; the list keeps entries across several show calls in one test.
     */
    private final List<String> calls = new ArrayList<>();
    private TestActivity activity;
    private TorvenorBottomSheetDialogFragment sheet;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /**
     * idType picks the mode: "aadhaarId" shows aadhaar_et locked, while "vid" shows vid_et and
     * hides aadhaar_et.
     */
    private Dialog show(String id, String idType) {
        sheet = TorvenorBottomSheetDialogFragment.getInstance("0000", "Confirm your ID", idType);
        sheet.setVid(id);
        sheet.setListener(new TorvenorBottomSheetDialogFragment.BottomSheetListener() {
            public void onProceedClick(String vid) { calls.add("proceed " + vid); }
            public void onGenerateVidClick() { calls.add("generate"); }
            public void onBottomSheetCollapsed() { calls.add("collapsed"); }
        });
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        // show() commits a fragment transaction that runs on the main looper, so idling first lets
        // the dialog exist before getDialog() is called.
        idle();
        return sheet.getDialog();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void proceed(Dialog dialog) {
        dialog.findViewById(R.id.proceed_button).performClick();
        idle();
    }

    @Test
    public void aadhaarIsShownLockedAndProceedNeedsTwelveCharacters() {
        Dialog dialog = show("12345678901", "aadhaarId");
        EditText aadhaar = dialog.findViewById(R.id.aadhaar_et);
        assertEquals("Confirm your ID", ((TextView) dialog.findViewById(R.id.vid_title)).getText().toString());
        assertEquals(View.VISIBLE, aadhaar.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.vid_et).getVisibility());
        assertEquals("12345678901", aadhaar.getText().toString());
        assertFalse(aadhaar.isEnabled());

        // The preset id has eleven characters, one short of twelve, so proceed only shows a toast
        // and the sheet stays added.
        proceed(dialog);
        assertEquals("Please enter your 12 digit Aadhaar ID", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isAdded());

        // The edit button unlocks the field, and a twelve-character value then reaches
        // onProceedClick and removes the sheet.
        dialog.findViewById(R.id.vid_edit_button).performClick();
        assertTrue(aadhaar.isEnabled());
        aadhaar.setText("123456789012");
        proceed(dialog);
        assertEquals("[proceed 123456789012]", calls.toString());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void virtualIdProceedNeedsSixteenCharacters() {
        Dialog dialog = show("123456789012", "vid");
        assertEquals(View.GONE, dialog.findViewById(R.id.aadhaar_et).getVisibility());
        // Twelve characters is short of sixteen, so this press only shows a toast; the single
        // entry checked later shows that it made no callback.
        proceed(dialog);
        assertEquals("Please enter your 16 digit virtual ID", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.vid_et)).setText("1234567890123456");
        proceed(dialog);
        assertEquals("[proceed 1234567890123456]", calls.toString());
    }

    @Test
    public void generateVidAndHidingReachTheListener() {
        Dialog dialog = show("1234567890123456", "vid");
        EditText vid = dialog.findViewById(R.id.vid_et);
        dialog.findViewById(R.id.torvenor_generate_vid_msg).performClick();
        idle();
        // Clicking the generate message clears vid_et and then reports onGenerateVidClick.
        assertEquals("", vid.getText().toString());
        assertEquals("[generate]", calls.toString());

        // A second sheet is shown, and calls still holds the earlier entry, so the list has two
        // items.
        dialog = show("1234567890123456", "vid");
        // The bottom sheet view is found as the grandparent of vid_et, and hiding it through its
        // behavior must produce onBottomSheetCollapsed.
        BottomSheetBehavior.from((View) dialog.findViewById(R.id.vid_et).getParent().getParent()).setState(BottomSheetBehavior.STATE_HIDDEN);
        idle();
        assertEquals("[generate, collapsed]", calls.toString());
    }
}
