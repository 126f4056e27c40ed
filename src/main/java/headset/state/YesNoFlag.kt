package headset.state

enum class YesNoFlag {
    NO,   //NO
    YES   //YES
}
