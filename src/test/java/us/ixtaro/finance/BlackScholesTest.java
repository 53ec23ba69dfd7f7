package us.ixtaro.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Black-Scholes against the textbook case S=100, K=100, r=0.05, sigma=0.2, t=1. */
class BlackScholesTest {

    @Test
    void textbookValues() {
        BlackScholes bs = new BlackScholes(100, 100, 0.05, 0.2, 1);
        // Each tolerance is half a unit of the last digit shown.
        assertEquals(10.45, bs.BSCall(), 0.005);
        assertEquals(5.57, bs.BSPut(), 0.005);
        assertEquals(0.637, bs.BSCallDelta(), 0.0005);
        assertEquals(-0.363, bs.BSPutDelta(), 0.0005);
        assertEquals(0.0188, bs.BSGamma(), 0.00005);
        // Vega per unit of sigma is 37.52; divided by 100 that gives 0.3752 per point.
        assertEquals(0.3752, bs.BSVega(), 0.0005);          // per volatility point
        // An annual theta of -6.414 divided by 365 is about -0.0176 per day.
        assertEquals(-6.414 / 365, bs.BSCallTheta(), 0.0001); // per day
        assertEquals(-1.658 / 365, bs.BSPutTheta(), 0.0001);
    }
}
