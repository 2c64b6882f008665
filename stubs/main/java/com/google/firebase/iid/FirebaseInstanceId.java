// Stand-in for Firebase Instance ID, which needs Google Play services and a Firebase project on the
// device: no token is issued here, so getToken() is null, as before registration completes.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
