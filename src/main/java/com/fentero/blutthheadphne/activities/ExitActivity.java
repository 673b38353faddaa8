/*
 * Shows an exit screen with two tappable rows: one goes back to the previous screen, the other
 * closes every activity in the app's current task.
 */
package com.fentero.blutthheadphne.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentero.blutthheadphne.R;

public class ExitActivity extends AppCompatActivity {
    LinearLayout ll_close_exit;
    TextView tv_native_exit;
    LinearLayout ll_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        ll_close_exit=findViewById(R.id.ll_close_exit);
        ll_done=findViewById(R.id.ll_done);
        ll_close_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity exists only from API 16, so older devices fall back to finish(),
                // which closes just this screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
