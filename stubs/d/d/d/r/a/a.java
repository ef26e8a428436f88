package d.d.d.r.a;

import d.d.b.b.n.i_2;

/** Stand-in for the shrunk name of Firebase's instance-id service: gives the token as a task. */
public interface a {
    i_2<String> a();
}
