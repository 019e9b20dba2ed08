/*
 * Provides static statistics over double arrays (mean, population variance, standard deviation,
 * quadratic mean), half-up decimal rounding, and Euclidean normalisation of term-to-weight maps.
 * computeStandardDeviation calls computeVariance, which calls computeMean. Every array method
 * divides by input.length, so an empty array yields NaN from 0.0/0.0.
 */
package net.selvoro.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MathLib {

    /**
     * Square root of the mean of the squares; for {3, 4} that is sqrt((9+16)/2), about 3.536.
     */
    public static double computeQuadraticMean(double[] input) {
        double rms=0.0;
        for(int i=0; i<input.length; i++) {
            rms+=square(input[i]);
        }
        rms = rms / (double)input.length;
        rms = Math.sqrt(rms);
        return(rms);
    }
    
    public static double square(double number) {
        return (number * number);
    }
    
    /**
     * Divides by n rather than n-1; for {1, 3} the mean is 2 and the result is (1+1)/2 = 1.
     */
    public static double computeVariance(double[] values) {
        double variance = 0.0;
        double mean = computeMean(values);
        for(int i=0; i<values.length; i++) {
            variance += square(values[i] - mean);
        }
        variance = variance / (double)values.length;
        return(variance);
    }
    
    public static double computeStandardDeviation(double[] values) {
        double sdev = 0.0;
        sdev = Math.sqrt(computeVariance(values));
        return(sdev);
    }
    
    public static double computeMean(double[] values) {
        double mean = 0.0;
        for(int i=0; i<values.length; i++) {
            mean += values[i];
        }
        mean = mean / (double)values.length;
        return(mean);
    }
    
    /**
     * Rounds half up to n decimals by keeping one extra digit and testing it; a negative value is
     * rounded by its magnitude. For round(2.346, 2): t=1000, z=2346, x=234, y=6, so x becomes 235
     * and the result is 2.35, and round(-2.346, 2) gives -2.35.
     */
    public static double round(double dbl, int n) {
        double rd = 0.0;
        double t = Math.pow(10.0, (double)(n+1));
        double dblmax = Long.MAX_VALUE;
        // Magnitudes at or above Long.MAX_VALUE / t would overflow a long when multiplied by t, so
        // they are returned unchanged.
        if(Math.abs(dbl) >= (dblmax / t)) {
            return(dbl);
        }
        long x = 0;
        long y = 0;
        double z = 0.0;
        z = Math.abs(dbl) * t;
        x = (long)(z/10.0);
        // y is the digit just past the n-th decimal place, found by removing the kept digits times
        // ten and truncating.
        y = (long)(z - x*10);
        if(y>=5) {
            x++;
        }
        rd=Math.signum(dbl)*x*10.0/t;
        return(rd);
    }
    
    /**
     * Looks each key back up in the map and sums the squared values, returning the Euclidean
     * length; an empty map gives 0.0.
     */
    public static double computeTFVectorLengthNorm(Map<String,Double> fv) {
        double vectorLength = 0.0;
        Iterator<Map.Entry<String, Double>> iter = fv.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Double> mapEntry = iter.next();
            vectorLength += square(fv.get(mapEntry.getKey()));
        }
        return Math.sqrt(vectorLength);
    }
    
    /**
     * Builds a new LinkedHashMap in the input's iteration order without modifying fv; {a=3, b=4}
     * has length 5 and gives {a=0.6, b=0.8}. An all-zero map has length 0, so every value becomes
     * NaN.
     */
    public static Map<String, Double> normalizeTermFrequencyVector(Map<String, Double> fv) {
        Map<String, Double> normalizedTFVector = new LinkedHashMap<String, Double>();
        double vectorLength = 0.0;
        vectorLength = computeTFVectorLengthNorm(fv);
        String term;
        Double freq;
        Iterator<Map.Entry<String, Double>> iter = fv.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Double> mapEntry = iter.next();
            term = mapEntry.getKey();
            freq = mapEntry.getValue();
            freq = (freq) / vectorLength;
            normalizedTFVector.put(term, freq);
        }
        return normalizedTFVector;
    }

}
