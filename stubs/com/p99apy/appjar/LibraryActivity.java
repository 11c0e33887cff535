// Stand-in for P99's payment page (a billing service, not rebuilt here): answers unpaid, finishing
// with RESULT_CANCELED and no data.
package com.p99apy.appjar;

import android.app.Activity;
import android.os.Bundle;

public class LibraryActivity extends Activity {
    public static String _RETURNURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
