package headset.state

enum class LogLevel {
    D,  // DEBUG
    I,  // INFO
    W,  // WARN
    E,  // ERROR
}
