/*
 * Four outcomes, each pairing a match or failure with continuing or pruning.
 */
package unnamed;

public enum MatchResult {
    FailContinue, FailPrune, MatchContinue, MatchPrune
}
