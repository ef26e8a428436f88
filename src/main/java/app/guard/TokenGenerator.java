/*
 * Encodes an int as a fixed-length string over a shuffled alphabet. The constructor fixes the
 * length, shuffles the alphabet in a fixed way, and sets the multiplier 7 and the stride 11.
 * encode spreads the scaled value into base-N digits, writes a checksum digit last, permutes the
 * positions and maps each digit to a character. For a given length, the same input always yields
 * the same string.
 */
package app.guard;

import kotlin.collections.ArraysKt;

public final class TokenGenerator {

    public final int size;
    public final String alphabet;
    public final int base;
    public final int step;
    public final int mul;

    public TokenGenerator(int minLength, int maxLength, int mulME) {
        // bit 2 of the last argument selects the default length
        this.size = (mulME & 2) != 0 ? 6 : maxLength;
        char[] charArray = "H9vE2CLijaV60bFGNUsDWJIY4c1wuQprPnqfKzdtexZ57SkM8yBmhXAg3RTl".toCharArray();
        int length = charArray.length;
        // deterministic shuffle of the alphabet
        for (int i = 0; i < length; i++) {
            // Each position swaps with one at or after it, chosen only from i, so every instance
            // ends with the same alphabet.
            int swapIndex = (999 + i) % (charArray.length - i) + i;
            if (swapIndex != i) {
                char tmp = charArray[i];
                charArray[i] = charArray[swapIndex];
                charArray[swapIndex] = tmp;
            }
        }
        String tmpAlphabet = ArraysKt.joinToString(charArray, "", "", "", -1, "...", null);
        // The shuffled alphabet is written to standard output each time an instance is built.
        System.out.println((Object) tmpAlphabet);
        this.alphabet = tmpAlphabet;
        this.base = tmpAlphabet.length();
        this.mul = 7;
        this.step = 11;
    }

    public final String encode(int token) {
        int[] workTokens = new int[this.size];
        // The token must keep token*7+1324658 non-negative in int range, because a negative value
        // yields negative remainders that charAt rejects.
        workTokens[0] = token * this.mul + 1324658;
        int last = this.size - 1;
        int i = 0;
        while (i < last) {
            int next = i + 1;
            workTokens[next] = workTokens[i] / this.base;
            // At i = 0 this reduces workTokens[0] in place, so later steps mix in that reduced
            // first digit rather than the full scaled value.
            workTokens[i] = (i * workTokens[0] + workTokens[i]) % this.base;
            i = next;
        }
        int sum = 0;
        for (int k = 0; k < this.size - 1; k++) {
            sum += workTokens[k];
        }
        // the last digit is a checksum of the others
        workTokens[this.size - 1] = (sum * this.mul) % this.base;
        int[] encodeTokens = new int[this.size];
        for (int k = 0; k < this.size; k++) {
            // With size 6, stride 11 reads positions 0,5,4,3,2,1. A size that is a multiple of 11
            // would read index 0 at every position.
            encodeTokens[k] = workTokens[(this.step * k) % this.size];
        }
        StringBuffer alphaToken = new StringBuffer();
        for (int k = 0; k < this.size; k++) {
            int index = encodeTokens[k];
            alphaToken.append(this.alphabet.charAt(index));
        }
        String string = alphaToken.toString();
        return string;
    }
}
