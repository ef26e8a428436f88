package d.d.d.r.a;

import com.google.android.gms.tasks.Task;

/** Stand-in for the shrunk name of Firebase's instance-id service: gives the token as a task. */
public interface a {
    Task<String> a();
}
