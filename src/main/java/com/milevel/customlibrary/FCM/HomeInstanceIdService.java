/*
 * Empty subclass that adds nothing to FirebaseInstanceIdService's inherited behavior.
 */
package com.milevel.customlibrary.FCM;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class HomeInstanceIdService extends FirebaseInstanceIdService {


}
