/*
 * Bottom sheet that shows a prefilled identity number, either a 12-character Aadhaar field or a
 * 16-character virtual ID field chosen by the ID_TYPE argument, and reports the user's choice back
 * through BottomSheetListener. getInstance packs the arguments, setupDialog reads them, builds the
 * view and wires the buttons, and setListener must be called before the user can touch anything,
 * because every handler calls the listener without a null check. The chosen field starts locked
 * and is unlocked by the edit button. Proceed checks the length, hands the text to onProceedClick
 * and dismisses. The generate link and dragging the sheet to hidden each notify the listener and
 * dismiss.
 */
package com.torvenor.in.esign2sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class TorvenorBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private EditText vidET, aadhaarET;
    private TextView generateVidMsg, vidTitle, editButton;
    private Button proceedButton;
    private BottomSheetListener listener;
    private String msgToSet, idType;

    /**
     * The VID key is stored even when vid is null, so the containsKey checks in setupDialog are
     * true for every instance built here.
     */
    public static TorvenorBottomSheetDialogFragment getInstance(String vid,
                                                             String msgToSet,
                                                             String idType){
        TorvenorBottomSheetDialogFragment fragment = new TorvenorBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("VID", vid);
        args.putString("MSG_TO_SET", msgToSet);
        args.putString("ID_TYPE", idType);

        fragment.setArguments(args);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Applies the library's bottom sheet theme; getActivity must be non-null, so this runs
        // only while attached.
        return new BottomSheetDialog(getActivity(), R.style.TorvenorBottomSheetDialogTheme);
    }

    /**
     * onProceedClick receives the validated text, onGenerateVidClick is fired by the generate
     * link, and onBottomSheetCollapsed is fired when the sheet is dragged to hidden.
     */
    interface BottomSheetListener{
        void onProceedClick(String vid);
        void onGenerateVidClick();
        void onBottomSheetCollapsed();
    }

    /**
     * Marked RestrictedApi because setupDialog is a restricted library hook; all view setup
     * happens here rather than in onCreateView.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.torvenor_fragment_bottom_sheet, null);
        dialog.setContentView(contentView);

        msgToSet = getArguments().getString("MSG_TO_SET");
        vidTitle = contentView.findViewById(R.id.vid_title);
        vidTitle.setText(msgToSet);

        idType = getArguments().getString("ID_TYPE");

        aadhaarET = contentView.findViewById(R.id.aadhaar_et);
        vidET = contentView.findViewById(R.id.vid_et);

        // Only the exact string "aadhaarId" picks the Aadhaar branch; any other value falls to the
        // virtual ID branch, and a null ID_TYPE throws here.
        if(idType.equals("aadhaarId")){
            vidET.setVisibility(View.GONE);
            aadhaarET.setVisibility(View.VISIBLE);

            // Locked so the prefilled value shows read-only until the edit button below re-enables
            // it.
            aadhaarET.setClickable(false);
            aadhaarET.setEnabled(false);

            if (getArguments().containsKey("VID")) {
                aadhaarET.setText(getArguments().getString("VID"));
            }

            proceedButton = contentView.findViewById(R.id.proceed_button);
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the character count is checked, so exactly 12 characters of any kind
                    // are passed to the listener.
                    if(aadhaarET.getText().toString().length()!=12){
                        Toast.makeText(getActivity(), "Please enter your 12 digit Aadhaar ID", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        listener.onProceedClick(aadhaarET.getText().toString());
                        // The listener is called before dismiss, so it gets the value while the
                        // sheet still exists.
                        dismiss();
                    }
                }
            });

            editButton = contentView.findViewById(R.id.vid_edit_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aadhaarET.setClickable(true);
                    aadhaarET.setEnabled(true);
                }
            });
        }

        else{ //for vid
            aadhaarET.setVisibility(View.GONE);
            vidET.setVisibility(View.VISIBLE);

            vidET.setClickable(false);
            vidET.setEnabled(false);

            if (getArguments().containsKey("VID")) {
                vidET.setText(getArguments().getString("VID"));
            }

            proceedButton = contentView.findViewById(R.id.proceed_button);
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as the Aadhaar branch, but with 16 characters.
                    if (vidET.getText().toString().length() != 16) {
                        Toast.makeText(getActivity(), "Please enter your 16 digit virtual ID", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onProceedClick(vidET.getText().toString());
                        dismiss();
                    }
                }
            });

            editButton = contentView.findViewById(R.id.vid_edit_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vidET.setClickable(true);
                    vidET.setEnabled(true);
                }
            });
        }

        // Shared by both branches; it clears vidET even in Aadhaar mode, where that field is
        // hidden and aadhaarET keeps its text.
        generateVidMsg = contentView.findViewById(R.id.torvenor_generate_vid_msg);
        generateVidMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vidET.setText("");
                listener.onGenerateVidClick();
                dismiss();
            }
        });

        // Depends on BottomSheetDialog placing the content inside a CoordinatorLayout; the cast
        // throws if the parent's layout params are of another type.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setPeekHeight(1000);
        }
    }

    /**
     * Only STATE_HIDDEN is acted on, when the sheet is swiped fully down; other states and sliding
     * are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN){
                listener.onBottomSheetCollapsed();
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Must be set before the sheet is shown, since every click handler and the hidden callback
     * dereference it.
     */
    public void setListener(BottomSheetListener listener){
        this.listener = listener;
    }

    /**
     * Writes into the existing argument bundle, so getArguments is non-null only for instances
     * from getInstance; the new value is read only when setupDialog next runs.
     */
    public void setVid(String vid){
        getArguments().putString("VID", vid);
    }

}
