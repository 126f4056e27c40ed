package metadata

/**
 * Key of a record field, as the records' Index enums name it.
 */
interface RecordKey {
    val keyName: String
}
