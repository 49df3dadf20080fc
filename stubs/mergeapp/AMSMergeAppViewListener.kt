package mergeapp

import mergemodel.MergeAppConfig

/**
 * Stand-in for the UI library's merge-app view listener (not served here): what the store list
 * reports; saveMergeAppConfig is the store the user picked.
 */
interface AMSMergeAppViewListener {
    fun onLoadFinished()

    fun onError(message: String)

    fun saveMergeAppConfig(clientData: MergeAppConfig)

    fun onCancel()
}
