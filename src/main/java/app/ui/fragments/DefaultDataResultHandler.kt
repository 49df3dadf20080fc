/*
 * Any Result maps to the nullable value that onDataLoaded takes: a Success passes its value, and
 * every other result, Failure included, passes null.
 */
package app.ui.fragments

import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.models.defaultData.DefaultData

/**
 * Takes the result of the default-data retry: the data goes on through the start; a failure
 * reaches onDataLoaded as null, which shows the error.
 */
class DefaultDataResultHandler(private val fragment: GettingStartedFragment) : Observer<Result<DefaultData>> {
    override fun onChanged(value: Result<DefaultData>) {
        fragment.onDataLoaded((value as? Result.Success)?.value)
    }
}
