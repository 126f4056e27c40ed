package types

// The sensor SDK's names for the headset link's error and disconnect kinds.
typealias CommunicationError = headset.state.ErrorType
typealias ConnectionError = headset.state.ConnectError
typealias DisconnectReason = headset.state.ConnectStage
