/*
 * Enumerates the app's destinations as a sealed hierarchy, so a `when` over Screen can cover every
 * case without an else branch.
 */
package com.telrerel.anglessalesbuddy

sealed interface Screen {
    data object Stores : Screen
    data object Account : Screen
    data object Catalogue : Screen
    data object AddProduct : Screen
    data object AddStore : Screen
    data object Chat : Screen
    /**
     * Screens that take a key are data classes, so two instances with the same key compare equal.
     */
    data class Documents(val type: DocumentType) : Screen
    data class AddDocument(val type: DocumentType) : Screen
    data class StoreDetail(val storeId: String) : Screen
    data class NewEntry(val storeId: String) : Screen
    data class EditStore(val storeId: String) : Screen
    data class EditProduct(val productId: String) : Screen
    data class ChatGroupDetail(val groupId: String) : Screen
}
