package headset.state

enum class WearStatus {
    ON,    //装着されている
    OFF    //装着されていない
}
