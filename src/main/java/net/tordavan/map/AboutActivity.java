/*
 * Shows an about screen with the app version and three buttons served by one click listener: close
 * requests garbage collection and finishes the activity, while the website and email buttons start
 * ACTION_VIEW intents for fixed URIs.
 */
package net.tordavan.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.tordavan.map.api.MapUtils;

public class AboutActivity extends Activity implements View.OnClickListener {

    private TextView versionText;
    private Button closeButton;
    private Button websiteButton;
    private Button emailButton;

    @Override
    public void onClick(View v) {
        // Dispatch compares the clicked view with the button references stored in onCreate.
        if (v == closeButton) {
            System.gc();
            finish();
        } else if (v == websiteButton) {
            try {
                // The catch shows a toast when no installed app handles the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.company.example/"));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "未找到合适的应用。", Toast.LENGTH_SHORT).show();
            }
        } else if (v == emailButton) {
            // Same fallback as the website button: a toast when no app accepts the mailto URI.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:info@company.example"));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "未找到合适的应用。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        versionText = (TextView) findViewById(R.id.text_version);
        closeButton = (Button) findViewById(R.id.action_close);
        websiteButton = (Button) findViewById(R.id.action_website);
        emailButton = (Button) findViewById(R.id.action_email);
        closeButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        // The version line keeps its layout text when the name is null or empty; otherwise a name
        // such as '1.2' shows as 'v1.2'.
        final String version = MapUtils.getVersionName(this);
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(String.format("v%1$s", version));
        }
    }
}
