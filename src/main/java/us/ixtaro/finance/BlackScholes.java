/*
 * Prices a European call and put and their greeks from five inputs. The constructor computes d1
 * and d2 once, and every method reuses them together with the standard normal distribution.
 */
package us.ixtaro.finance;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Black-Scholes prices and greeks of a European option.
 * Vega is per volatility point (/100), theta per day (/365).
 */
public class BlackScholes {
    /**
     * Standard normal distribution, with mean 0 and standard deviation 1.
     */
    private static final NormalDistribution N = new NormalDistribution();

    private final double spot;
    private final double strike;
    private final double rate;
    private final double volatility;
    private final double years;
    private final double d1;
    private final double d2;

    public BlackScholes(double spot, double strike, double rate, double volatility, double years) {
        this.spot = spot;
        this.strike = strike;
        this.rate = rate;
        this.volatility = volatility;
        this.years = years;
        // Example: spot = strike = 100, rate 0, volatility 0.2, one year gives (0 + 0.02) / 0.2 =
        // 0.1, and d2 = -0.1. A volatility or years of zero divides by zero.
        d1 = (Math.log(spot / strike) + (rate + volatility * volatility / 2) * years)
                / (volatility * Math.sqrt(years));
        d2 = d1 - volatility * Math.sqrt(years);
    }

    /** strike discounted to today */
    private double pvStrike() {
        return strike * Math.exp(-rate * years);
    }

    public double BSCall() {
        // With the example's d1 = 0.1 and d2 = -0.1, this is 100 * (0.5398 - 0.4602), about 7.97.
        return spot * N.cumulativeProbability(d1) - pvStrike() * N.cumulativeProbability(d2);
    }

    public double BSPut() {
        // Uses N(-x) = 1 - N(x), the mirror of the call formula.
        return pvStrike() * N.cumulativeProbability(-d2) - spot * N.cumulativeProbability(-d1);
    }

    public double BSCallDelta() {
        return N.cumulativeProbability(d1);
    }

    public double BSPutDelta() {
        // Always the call delta minus one, as put-call parity requires.
        return N.cumulativeProbability(d1) - 1;
    }

    public double BSGamma() {
        // The same for call and put. It grows as years or volatility shrink.
        return N.density(d1) / (spot * volatility * Math.sqrt(years));
    }

    public double BSVega() {
        return spot * N.density(d1) * Math.sqrt(years) / 100;
    }

    public double BSCallTheta() {
        return (-spot * N.density(d1) * volatility / (2 * Math.sqrt(years))
                - rate * pvStrike() * N.cumulativeProbability(d2)) / 365;
    }

    public double BSPutTheta() {
        return (-spot * N.density(d1) * volatility / (2 * Math.sqrt(years))
                + rate * pvStrike() * N.cumulativeProbability(-d2)) / 365;
    }
}
