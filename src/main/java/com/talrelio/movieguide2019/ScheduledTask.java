/*
 * A TimerTask whose run method does nothing when a Timer fires it.
 */
package com.talrelio.movieguide2019;

import java.util.TimerTask;

class ScheduledTask extends TimerTask {

    @Override
    public void run() {
    }
}
