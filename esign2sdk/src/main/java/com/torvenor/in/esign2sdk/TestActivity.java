/*
 * Demo activity that asks up front for camera, audio and storage permissions, then starts one of
 * two signing flows from whatever is typed into the three fields. Each button click reads the
 * fields, builds a fresh Torvenor and TorvenorConfig, calls init and then esign, and keeps nothing
 * between clicks. eSign runs against PRODUCTION with the two-argument esign, while eNach runs
 * against SANDBOX with the five-argument form that also takes this activity and the token. The
 * outcome returns through the two listener methods at the end, which show a toast and log it.
 */
package com.torvenor.in.esign2sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

/**
 * Demo screen that starts the eSign and eNach flows from three text fields and receives the
 * results through TorvenorResponseListener.
 */
public class TestActivity extends AppCompatActivity implements TorvenorResponseListener {

    /**
     * Requested together under code 1000 when even one is missing; permissionsGranted checks each
     * entry.
     */
    private String[] requiredCameraPermissions = {
            Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS};

    Button eSign;
    Button eNach;
    EditText ed_identifier,ed_documentid,ed_token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ed_identifier = findViewById(R.id.ed_identifier);
        ed_documentid = findViewById(R.id.ed_documentid);
        ed_token = findViewById(R.id.ed_token);
        eSign = findViewById(R.id.btn_1);
        eNach = findViewById(R.id.btn_2);

        // The buttons are wired below whatever the result, so a flow can start before the user has
        // answered the permission prompt.
        if(!permissionsGranted(requiredCameraPermissions)){
            requestDesiredPermissions(requiredCameraPermissions, 1000);
        }

        eSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read and trimmed at click time; an empty field yields an empty
                // string, not null.
                String email = ed_identifier.getText().toString().trim();
                String id = ed_documentid.getText().toString().trim();
                callEsign(email,id);
            }
        });

        eNach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ed_identifier.getText().toString().trim();
                String id = ed_documentid.getText().toString().trim();
                String tokenId = ed_token.getText().toString().trim();
                callEnach(email,id,tokenId);
            }
        });
    }

    void callEsign(String email,String id){

        Torvenor torvenor = new Torvenor();
        TorvenorConfig torvenorConfig = new TorvenorConfig();

        torvenorConfig.setLogo("");
        torvenorConfig.setEnvironment(TorvenorEnvironment.PRODUCTION);
        torvenorConfig.setServiceMode(TorvenorServiceMode.OTP);

        // init and esign sit in separate try blocks, so if init throws, the stack trace is printed
        // and esign is still attempted on the same instance.
        try {
            torvenor.init(this, torvenorConfig);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            // Document ID comes first, then the identifier, the reverse of this method's own
            // parameter order.
            torvenor.esign(id, email); //  Document ID, identifier by user / signer
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    void callEnach(String email,String id,String tokenId){
        Torvenor torvenor = new Torvenor();

        TorvenorConfig torvenorConfig = new TorvenorConfig();

        torvenorConfig.setLogo("");
        torvenorConfig.setEnvironment(TorvenorEnvironment.SANDBOX);
        torvenorConfig.setServiceMode(TorvenorServiceMode.OTP);

        HashMap<String,String> mapdata = new HashMap<>();
        mapdata.put("dg_preferred_auth_type","debit");

        try {
            torvenor.init(this, torvenorConfig);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            // The last argument is passed as null; only the document ID, identifier, activity and
            // token carry values.
            torvenor.esign(id, email,this,tokenId,null); // Document ID, identifier by user / signer, activity, token id
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loops over every entry without stopping early; one denied permission makes the result false,
     * and an empty array returns true.
     */
    private boolean permissionsGranted(String[] requiredPermissions){
        boolean result = true;
        for(String permission : requiredPermissions){
            if(ContextCompat.checkSelfPermission(TestActivity.this, permission)!=PackageManager.PERMISSION_GRANTED){
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(grantResults!=null && grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

        }
    }

    private void requestDesiredPermissions(String[] requiredPermissions, int requestCodeForPermissions){
        ActivityCompat.requestPermissions(TestActivity.this, requiredPermissions, requestCodeForPermissions);
    }

    @Override
    public void onSigningSuccess(String documentID, String response) {
        Toast.makeText(this, documentID + " signed successfully", Toast.LENGTH_SHORT).show();
        Log.d("Response", "success: "+documentID+", "+response);
    }

    @Override
    public void onSigningFailure(String documentID, int errorCode, String response) {
        // The toast shows only the response text, while errorCode goes to the log alone.
        Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
        Log.d("Response", "failure: "+errorCode+", "+response);
    }
}
