package app.assistant

// The names the chat uses for the engine and for its main-thread callback.

typealias ChefEngine = RuntimeState

typealias MainThreadCallback = MainThreadListener
