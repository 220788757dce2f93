// Stand-in for the JSR-184 Graphics3D, which no registry serves. Only the members the game calls;
// it binds nothing and draws nothing (the match draws its scene with lcdui Graphics).
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
    }

    public void releaseTarget() {
    }
}
