// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): not served by the
// registry. A plain stand-in: the app never signs in to Firebase, so there is nobody to sign out.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public void signOut() { }
}
