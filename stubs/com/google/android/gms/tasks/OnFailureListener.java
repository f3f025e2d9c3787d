// Stand-in for Play Services' OnFailureListener, which is not served here.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
