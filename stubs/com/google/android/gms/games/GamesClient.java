// Stand-in for Play Games' GamesClient (not rebuilt here): no popups are drawn here.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }
}
