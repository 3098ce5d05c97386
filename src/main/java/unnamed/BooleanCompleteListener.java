/*
 * Completion callback for a Boolean task that leaves the result unread.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class BooleanCompleteListener implements OnCompleteListener<Boolean> {

    @Override
    public void onComplete(Task<Boolean> task) {
        
    }
}
