/*
 * Immutable rule-and-alpha pair; the private constructor leaves getInstance, which checks both
 * values, as the only way to make one.
 */
package org.dvb.ui;

/**
 * A composition rule with an extra alpha, for DVBGraphics.
 */
public final class DVBAlphaComposite {

    public static final int CLEAR = 1;
    public static final int SRC = 2;
    public static final int SRC_OVER = 3;

    private final int rule;
    private final float alpha;

    private DVBAlphaComposite(int rule, float alpha) {
        this.rule = rule;
        this.alpha = alpha;
    }

    public static DVBAlphaComposite getInstance(int rule, float alpha) {
        // Rules outside 1 to 3 and alphas outside 0 to 1 throw; rule 4 or alpha 1.5 fails, while
        // the bounds 0 and 1 pass.
        if (rule < CLEAR || rule > SRC_OVER || alpha < 0.0f || alpha > 1.0f) {
            throw new IllegalArgumentException("rule " + rule + ", alpha " + alpha);
        }
        return new DVBAlphaComposite(rule, alpha);
    }

    public int getRule() {
        return rule;
    }

    public float getAlpha() {
        return alpha;
    }
}
