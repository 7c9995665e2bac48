// Stand-in for the licence library's check callback (allow / refuse / error), as its callers use it.
package a.b.a.a.a;

public interface m {
    void a(int reason);

    void b(int reason);

    void c(int errorCode);
}
