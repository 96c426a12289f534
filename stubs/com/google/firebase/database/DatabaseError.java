// Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase): made when a
// path is refused.
package com.google.firebase.database;

public class DatabaseError {
}
