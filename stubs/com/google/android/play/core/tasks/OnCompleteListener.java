// Stand-in for the Play Core task listener (the Play store's review service is not rebuilt here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
