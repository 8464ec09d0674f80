/*
 * Every activity built on BaseActivity installs a process-wide uncaught-exception handler in
 * onCreate. The handler opens ExceptionActivity with the stack trace and then passes the exception
 * to the handler that was installed before. An earlier handler of this kind is unwrapped first, so
 * they never nest.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import master.ds.app.activities.ExceptionActivity;

import util.StringDecoder;

/** Shows an exception that escapes the app in ExceptionActivity. */
public abstract class BaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Each installed handler wraps one of another kind, so a single unwrap keeps one layer
        // however many activities are created.
        if (previous instanceof ExceptionHandler) {
            previous = ((ExceptionHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(previous));
    }

    public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Intent intent = new Intent(getApplicationContext(), ExceptionActivity.class);
            intent.putExtra(StringDecoder.s("", ""), Log.getStackTraceString(e));
            // NEW_TASK is needed because the activity is started from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getApplicationContext().startActivity(intent);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
