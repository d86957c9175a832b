// Stand-in for Firebase Cloud Functions (com.google.firebase.functions), which no registry here serves.
// The callable functions run on the app's own cloud backend, which is not here: every call fails, as
// it would with no server reachable, so RouteBackend takes its local fallbacks.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        fun getInstance() = FirebaseFunctions()
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    fun call(): Task<HttpsCallableResult> = call(null)

    fun call(data: Any?): Task<HttpsCallableResult> =
        Tasks.forException(IOException("No server reachable for the callable function $name"))
}

class HttpsCallableResult(val data: Any?)
