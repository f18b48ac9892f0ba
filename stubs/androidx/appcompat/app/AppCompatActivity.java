// Stand-in for the androidx AppCompatActivity (not served here): a FragmentActivity; the
// framework's own window features, theme and action bar serve in place of the compat ones.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
