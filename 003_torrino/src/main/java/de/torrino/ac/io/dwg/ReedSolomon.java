/*
 * Corrects errors in place in a 255-byte Reed-Solomon code word over GF(2^8). Two shared instances
 * differ in primitive polynomial and in capacity: 8 bad symbols for system pages, 2 for data
 * pages. The constructor builds log and antilog tables for the field and a generator polynomial.
 * decode turns the received bytes into log form, computes 2t syndromes, finds the error locator
 * polynomial with the Berlekamp iteration, finds its roots by Chien search, gets error values by
 * the Forney formula and writes the corrected symbols back. decode keeps all working state in
 * local arrays and only reads the tables.
 */
package de.torrino.ac.io.dwg;

/**
 * Reed-Solomon decoder used for DWG system and data pages.
 */

public class ReedSolomon {

    /**
     * Coefficient i of the field's primitive polynomial, for i from 0 to m-1; each nonzero entry
     * adds bit i to the value of alpha^m in generateGaloisFieldLuts.
     */
    public static final byte[] SYSTEM_PRIMITIVE_POLYNOMIAL_COEFFICIENTS =
            new byte[] {1, 0,  0,  1,  0,  1,  1,  0};
    public static final byte[] DATA_PRIMITIVE_POLYNOMIAL_COEFFICIENTS =
            new byte[] {1, 0,  1,  1,  1,  0,  0,  0};

    /**
     * With m = 8 and t = 8 this gives n = 255 symbols, k = 239 data symbols and 16 syndromes.
     */
    public static final ReedSolomon SYSTEM_PAGE_ENCODING =
            new ReedSolomon(SYSTEM_PRIMITIVE_POLYNOMIAL_COEFFICIENTS, 8, 8);
    /**
     * With m = 8 and t = 2 this gives n = 255, k = 251 and 4 syndromes, so up to two bad bytes per
     * code word can be corrected.
     */
    public static final ReedSolomon DATA_PAGE_ENCODING =
            new ReedSolomon(DATA_PRIMITIVE_POLYNOMIAL_COEFFICIENTS, 8, 2);

    /**
     * the length of the code word
     */
    private final int n;
    /**
     * the number of data symbols
     */

    private final int k;
    /**
     * the error correcting capacity (in symbols)
     */

    private final int t;
    /**
     * the number of bits per symbol
     */
    private final int m;
    /**
     * Read only while the tables are built; at least m entries are needed.
     */
    private final byte[] p;
    /**
     * Antilog table: fromIndex[i] is alpha^i as an m-bit value, for i in 0..n-1.
     */
    private final int[] fromIndex;
    /**
     * Log table, the inverse of fromIndex; toIndex[0] is -1, which every loop in decode uses to
     * mark a zero symbol.
     */
    private final int[] toIndex;
    /**
     * Generator polynomial coefficients, lowest degree first, in log form once the constructor has
     * finished.
     */
    private final int[] g;

    /**
     * Derives n = 2^m - 1 and k = n - 2t; the table builder must run first because the generator
     * polynomial is multiplied out with the finished tables.
     */
    public ReedSolomon(final byte[] p, final int m, final int t) {
        this.p = p;
        this.m = m;
        this.n = (1 << m) - 1;
        this.t = t;
        this.k = n - (2 * t);
        this.fromIndex = new int[n + 1];
        this.toIndex = new int[n + 1];
        this.g = new int[n - k + 1];
        generateGaloisFieldLuts();
        generateGeneratorPolynomial();
    }

    private void generateGaloisFieldLuts() {
        /* Generate Galois field lookup tables */

        int mask, idx;

        mask = 1;
        fromIndex[m] = 0;
        // The first m powers of alpha are single bits, alpha^i = 1 << i, while alpha^m is put
        // together from the polynomial coefficients.
        for (idx = 0; idx < m; idx++) {
            fromIndex[idx] = mask;
            toIndex[mask] = idx;
            if (p[idx] != 0)
                fromIndex[m] ^= mask;
            mask <<= 1;
        }
        toIndex[fromIndex[m]] = m;
        // mask becomes the top bit 1 << (m-1), which is 128 for m = 8.
        mask >>>= 1;
        for (idx = m + 1; idx < n; idx++) {
            // Multiplying by alpha is a left shift; if the top bit was set, it is dropped and
            // alpha^m is XORed in. This reduces modulo the polynomial, so 0x80 gives fromIndex[8]
            // instead of 0x100.
            if (fromIndex[idx - 1] >= mask) {
                fromIndex[idx] = fromIndex[m] ^ ((fromIndex[idx - 1] ^ mask) << 1);
            } else {
                fromIndex[idx] = fromIndex[idx - 1] << 1;
            }
            toIndex[fromIndex[idx]] = idx;
        }
        // Zero has no logarithm, so -1 stands for it.
        toIndex[0] = -1;
    }

    private void generateGeneratorPolynomial() {
        int idx, jdx;

        g[0] = 2; /* primitive element alpha = 2 for GF(2**m) */
        g[1] = 1; /* g(x) = (X + alpha) initially */

        // Multiplies g by (X + alpha^idx) for each idx up to n-k, so g ends as the product of (X +
        // alpha^i) for i = 1..2t. Each g[j] becomes g[j-1] + g[j]*alpha^idx, and the walk goes
        // downward so that g[j-1] still holds its old value.
        for (idx = 2; idx <= n - k; idx++) {
            g[idx] = 1;
            for (jdx = idx - 1; jdx > 0; jdx--) {
                if (0 != g[jdx]) {
                    g[jdx] = g[jdx - 1] ^ fromIndex[(toIndex[g[jdx]] + idx) % n];
                } else {
                    g[jdx] = g[jdx - 1];
                }
            }
            // The constant term has no lower neighbour, so it is only multiplied.
            g[0] = fromIndex[(toIndex[g[0]] + idx) % n];
        }

        /* convert g(x) to index form for quicker encoding */

        for (idx = 0; idx <= n - k; idx++) {
            g[idx] = toIndex[g[idx]];
        }
    }

    /**
     * Needs bytes.length >= n; only the first n bytes are decoded and overwritten. Symbols are
     * handled in log form, with -1 for zero.
     */
    public void decode(final byte[] bytes) {
        int[] recd = new int[bytes.length];

        for (int i = 0; i < n; i++) {
            recd[i] = toIndex[bytes[i] & 0xFF];
        }

        // Row u of elpSyn holds the error locator polynomial after step u, d holds the
        // discrepancies and l the degrees, all indexed by step, and u_lu[u] = u - l[u]. For system
        // pages the rows have 16 entries.
        int[][] elpSyn = new int[n - k + 2][n - k];
        int[] d = new int[n - k + 2];
        int[] l = new int[n - k + 2];
        int[] u_lu = new int[n - k + 2];
        int[] dIndexSquared = new int[n - k + 1];
        int syn_error = 0;
        // loc holds the root exponents and z the matching error positions, at most t of each.
        int[] loc  = new int[t];
        int[] reg  = new int[t + 1];
        int[] z    = new int[t];
        int[] corr = new int[n];
        int[] lambda = new int[t + 1];

        int i, j, u, q;
        int count = 0;

        /*-Compute the first ( N-K / 2*T ) syndome terms */

        for (i = 1; i <= n - k; i++) {
            // Syndrome S_i is the received polynomial evaluated at alpha^i: the sum over j of r_j
            // * alpha^(i*j), computed by adding logs modulo n.
            dIndexSquared[i] = 0;
            for (j = 0; j < n; j++) {
                if ( recd[j] != -1 ) {
                    dIndexSquared[i] ^= fromIndex[(recd[j] + i * j) % n];
                }
            }

            if (dIndexSquared[i] != 0) {
                syn_error = 1; /* set erro  flag if non-zero syndrome */
            }
            /*-
                       -Convert the syndrome to index form.
                       */
            dIndexSquared[i] = toIndex[dIndexSquared[i]];
        }

        // If every syndrome is zero, the word is already a code word and is written back
        // unchanged.
        if (syn_error != 0) { /* if errors, try and correct         */
            /*-
              -Initialise table entries
              */
            d[0] = 0;           /* index form */
            d[1] = dIndexSquared[1];  /* index form */
            // Row 0 starts as the constant 1 in log form (0 = alpha^0, -1 elsewhere) and row 1 as
            // the constant 1 in polynomial form. This matches the rule that every row older than
            // the current one is kept in log form.
            elpSyn[0][0] = 0;   /* index form */
            elpSyn[1][0] = 1;   /* polynomial form */
            for (i = 1; i < n - k; i++) {
                elpSyn[0][i] = -1; /* index form */
                elpSyn[1][i] = 0;  /* polynomial form */
            }
            l[0] = 0;
            l[1] = 0;
            u_lu[0] = -1;
            u_lu[1] = 0;
            u = 0;
            // Each pass builds row u+1 from row u. The loop stops after 2t steps, or as soon as
            // the degree exceeds t, which means there are too many errors.
            do {
                u++;
                // A zero discrepancy carries the polynomial over unchanged.
                if (d[u] == -1) {
                    l[u + 1] = l[u];
                    for (i = 0; i <= l[u]; i++) {
                        elpSyn[u + 1][i] = elpSyn[u][i];
                        elpSyn[u][i] = toIndex[elpSyn[u][i]];
                    }
                } else {
                    /*-
                      -Search for words with greatest u_lu[q] for
                      -which d[q] != 0.
                      */
                    q = u - 1;
                    // Looks for an earlier step q with a nonzero discrepancy and the largest u -
                    // l[q], falling back to row 0.
                    while ((d[q] == -1) && (q > 0)) {
                        q--;
                    }

                    /*-
                      -Have found first non-zero d[q].
                      */
                    if (q > 0) {
                        j = q;
                        do {
                            j--;
                            if ((d[j] != -1) && (u_lu[q] < u_lu[j])) {
                                q = j;
                            }
                        } while (j > 0);
                    }

                    // The new degree is max(l[u], l[q] + u - q).
                    if (l[u] > (l[q] + u - q)) {
                        l[u + 1] = l[u];
                    } else {
                        l[u + 1] = (l[q] + u - q);
                    }

                    /*-
                      -Form new error locator polynomial.
                      */
                    for (i = 0; i < n - k; i++) {
                        elpSyn[u + 1][i] = 0;
                    }
                    // Adds d[u]/d[q] * x^(u-q) * row q. The division is a subtraction of logs,
                    // with n added so the value stays nonnegative before the modulo.
                    for (i = 0; i <= l[q]; i++) {
                        if ( elpSyn[q][i] != -1 ) {
                            elpSyn[u + 1][i + u - q] =
                                    fromIndex[(d[u] + n - d[q] + elpSyn[q][i]) % n];
                        }
                    }
                    for (i = 0; i <= l[u]; i++) {
                        elpSyn[u + 1][i] ^= elpSyn[u][i];
                        // Row u goes to log form here because later steps read it as row q in log
                        // form.
                        elpSyn[u][i] = toIndex[elpSyn[u][i]]; /*-Normalise.*/
                    }
                }
                u_lu[u + 1] = u - l[u + 1];

                /*-
                  -Form (u+1)th Discrepancy.
                  -Only do if D[u+1] needed for next iteration.
                  */
                if (u < (n - k)) {
                    // The next discrepancy is S_(u+1) plus the sum of sigma_i * S_(u+1-i) over the
                    // new polynomial.
                    if (dIndexSquared[u + 1] != -1) {
                        d[u + 1] = fromIndex[dIndexSquared[u + 1]];
                    } else {
                        d[u + 1] = 0;
                    }
                    for (i = 1; i <= l[u + 1]; i++) {
                        if ((dIndexSquared[u + 1 - i] != -1) && (elpSyn[u + 1][i] != 0)) {
                            d[u + 1] =
                                    d[u + 1] ^ fromIndex[(dIndexSquared[u + 1 - i] + toIndex[elpSyn[u + 1][i]]) % n];
                        }
                    }
                    /*-
                                   -Put d[u+1] into index form.
                                   */
                    d[u + 1] = toIndex[d[u + 1]];
                }
            } while ((u < (n - k)) && (l[u + 1] <= t));

            // Row u is now the last polynomial built, still in polynomial form, and l[u] is its
            // degree.
            u = u + 1;
            if (l[u] <= t) { /* Can correct errors */
                /*-
                              -Put elpsyn into index form
                              */
                for (i = 0; i <= l[u]; i++) {
                    elpSyn[u][i] = toIndex[elpSyn[u][i]];
                }

                /*-
                              -Find roots of the error locator polynomial.
                              */
                for (i = 1; i <= l[u]; i++) {
                    // reg[j] starts as log sigma_j and grows by j at each trial, so at trial i it
                    // equals log sigma_j + i*j.
                    reg[i] = elpSyn[u][i];
                }
                count = 0;
                for (i = 1; i <= n; i++) {
                    // q collects sigma(alpha^i), starting from the constant term 1.
                    q = 1;
                    for (j = 1; j <= l[u]; j++) {
                        if ( reg[j] != -1 ) {
                            reg[j] = (reg[j] + j) % n;
                            q ^= fromIndex[reg[j]];
                        }
                    }
                    if (q == 0) {
                        // we have found a root
                        loc[count] = i;    // store root and error
                        // A root alpha^i marks an error at position n - i; for example, a root at
                        // i = 250 points to symbol 5.
                        z[count] = n - i;  // locations are reversed
                        count++;
                    }
                }

                // If there are fewer roots than the degree, the polynomial lacks a full set of
                // roots in the field, and the word is written back as received.
                if (count == l[u]) {
                    /*-
                                  -No. roots = degree of elp hence <= t errors.
                                  */
                    for (i = 1; i <= l[u]; i++) { /*-then find error values*/
                        // lambda[i] = S_i + sigma_i + the sum over j < i of sigma_(i-j) * S_j,
                        // which are the error evaluator coefficients; the branches only keep the
                        // zero marker -1 out of fromIndex.
                        if (dIndexSquared[i] != -1 && elpSyn[u][i] != -1) {
                            lambda[i] = fromIndex[dIndexSquared[i]] ^ fromIndex[elpSyn[u][i]];
                        } else if (dIndexSquared[i] != -1 && elpSyn[u][i] == -1) {
                            lambda[i] = fromIndex[dIndexSquared[i]];
                        } else if ((dIndexSquared[i] == -1) && (elpSyn[u][i] != -1)) {
                            lambda[i] = fromIndex[elpSyn[u][i]];
                        } else {
                            lambda[i] = 0;
                        }

                        for (j = 1; j < i; j++) {
                            if ((dIndexSquared[j] != -1) && (elpSyn[u][i - j] != -1)) {
                                lambda[i] ^= fromIndex[(elpSyn[u][i - j] + dIndexSquared[j]) % n];
                            }
                        }

                        /*-
                                lambda[i] to index form
                                      */
                        lambda[i] = toIndex[lambda[i]];
                    }

                    /*-
                                   -Put received word back into polynomial form.
                                   */
                    for (i = 0; i < n; i++) {
                        corr[i] = 0;
                        if (recd[i] != -1) {
                            // The byte cast sign-extends values above 127 into negative ints. Only
                            // the low 8 bits matter, because the correction XOR keeps them and the
                            // final copy casts back to byte.
                            recd[i] = (byte) fromIndex[recd[i]];
                        } else {
                            recd[i] = 0;
                        }
                    }

                    for (i = 0; i < l[u]; i++) {
                        // The numerator of the error value at z[i] is 1 + the sum of lambda_j *
                        // alpha^(j*loc[i]).
                        corr[z[i]] = 1;
                        for (j = 1; j <= l[u]; j++) {
                            if (lambda[j] != -1) {
                                corr[z[i]] ^= fromIndex[(lambda[j] + j * loc[i]) % n];
                            }
                        }

                        // A zero numerator means a zero error value, so the byte stays as it is.
                        if (corr[z[i]] != 0) {
                            /*-
                                         -Convert result to index form.
                                         */
                            corr[z[i]] = toIndex[corr[z[i]]];

                            /*-
                                         -Log form of the denominator.
                                         */
                            int r2 = 0;
                            // The denominator is the product over the other errors j of (1 +
                            // alpha^(z[j] + loc[i])), summed as logs and reduced modulo n.
                            for (j = 0; j < l[u]; j++) {
                                if (j != i) {
                                    r2 += toIndex[1 ^ fromIndex[(z[j] + loc[i]) % n]];
                                }
                            }
                            r2 = r2 % n;

                            // Division is done as log subtraction; with both logs in 0..n-1,
                            // adding n keeps the value between 1 and 2n-1 before the modulo.
                            corr[z[i]] = fromIndex[((corr[z[i]] - r2) + n) % n];

                            /*-
                                         -Correct ith error.
                                         */
                            recd[z[i]] ^= (byte) corr[z[i]];
                        }
                    }

                } else {
                    /*-
                                  -Incomplete decoding or error locator
                                  -polynomial error
                                  */
                    for (i = 0; i < n; i++) {
                        // Same conversion back as at the other exits, so the bytes come out as
                        // received.
                        if (recd[i] != -1) {
                            recd[i] = (byte) fromIndex[recd[i]];
                        } else {
                            recd[i] = 0;
                        }
                    }
                }
            } else {
                /*-
                              -Cant be corrected
                              */
                for (i = 0; i < n; i++) {
                    // The degree exceeded t, which means more than t errors, so the bytes are
                    // written back uncorrected.
                    if (recd[i] != -1) {
                        recd[i] = (byte) fromIndex[recd[i]];
                    } else {
                        recd[i] = 0;
                    }
                }
            }
        } else {
            /*-
                   -No decoding errors
                   */
            for (i = 0; i < n; i++) {
                if (recd[i] != -1) {
                    recd[i] = (byte) fromIndex[recd[i]];
                } else {
                    recd[i] = 0;
                }
            }
        }

        // Copies the n decoded symbols back into the caller's array.
        for (int idx = 0; idx < n; idx++) {
            bytes[idx] = (byte) recd[idx];
        }
    }
}
