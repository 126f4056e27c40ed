/*
 * Lists the supported country codes, each holding its two-letter code as a string, and finds a
 * constant from such a string.
 */
package localization

enum class CountryCode(val code: String) {
    JP("JP"),
    US("US"),
    CN("CN"),
    CA("CA"),
    GB("GB"),
    HK("HK"),
    TW("TW"),
    AU("AU"),
    NZ("NZ"),
    IN("IN"),
    KR("KR"),
    FI("FI"),
    IT("IT"),
    ES("ES"),
    NL("NL"),
    PT("PT"),
    SE("SE"),
    BE("BE"),
    NO("NO"),
    CH("CH"),
    DK("DK"),
    GR("GR"),
    AT("AT"),
    IE("IE"),
    LU("LU"),
    MT("MT"),
    LT("LT"),
    LV("LV"),
    EE("EE"),
    PL("PL"),
    RO("RO"),
    HU("HU"),
    CZ("CZ"),
    BG("BG"),
    SI("SI"),
    ME("ME"),
    TR("TR"),
    PH("PH"),
    ID("ID"),
    VN("VN"),
    TH("TH"),
    MY("MY"),
    SG("SG");

    companion object {
        /**
         * Scans every constant and compares the stored code exactly, so "jp", " JP" or any
         * unlisted code returns null.
         */
        fun findByCode(search: String): CountryCode? {
            return values().find { it.code == search }
        }

        fun fromCode(search: String): CountryCode? = findByCode(search)
    }
}
