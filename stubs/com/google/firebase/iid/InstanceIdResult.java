// Stand-in for com.google.firebase.iid.InstanceIdResult: the registration token of this install.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
