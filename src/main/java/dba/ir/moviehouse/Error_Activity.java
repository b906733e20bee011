/*
 * Shows the error layout. Tapping the sc layout starts Splash, and the back button is overridden
 * with an empty body, so it does nothing.
 */
package dba.ir.moviehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class Error_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error);
        RelativeLayout sc=findViewById(R.id.sc);

        sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished here, so it stays below Splash on the back stack.
                Intent i=new Intent(Error_Activity.this,Splash.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {

    }
}
