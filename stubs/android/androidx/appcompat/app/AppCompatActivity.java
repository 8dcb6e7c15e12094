/*
 * Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX is not served by the registries
 * reached here): a plain Activity, which is all this project uses of it.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
