/*
 * Two-valued sign with no behaviour beyond its positive and negative constants.
 */
package domain.model

enum class Polarity {
    POSITIVE,
    NEGATIVE
}
