package xlets;

import javax.tv.xlet.XletContext;

/** A test class that is both a PBP and a JavaTV xlet: refused. */
public class PbpXlet implements javax.microedition.xlet.Xlet, javax.tv.xlet.Xlet {
    public void initXlet(XletContext ctx) {
    }

    public void startXlet() {
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
