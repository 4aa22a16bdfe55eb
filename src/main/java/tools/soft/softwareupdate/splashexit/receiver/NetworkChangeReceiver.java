/*
 * Forwards every broadcast it receives to the splash or exit activity that was passed in when it
 * was built, by calling that activity's setNetworkdetail method; onReceive never reads the intent
 * or its own context argument.
 */
package tools.soft.softwareupdate.splashexit.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import tools.soft.softwareupdate.splashexit.activity.ExitActivity;
import tools.soft.softwareupdate.splashexit.activity.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    Context context;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context context){

        this.context=context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Built through the no-argument constructor, the stored context is null, so both
        // instanceof tests fail and the broadcast is ignored.
        if(this.context instanceof SplashActivity){
            ((SplashActivity) this.context).setNetworkdetail();
        }else if(this.context instanceof ExitActivity){
            ((ExitActivity) this.context).setNetworkdetail();
        }
    }
}
