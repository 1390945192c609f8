/*
 * Keeps every record (stores, catalogue products, visits, documents, chat groups and messages) in
 * Compose state lists, along with the signed-in session and the current screen, and draws
 * whichever screen is current. Clicks either change the screen or add to the lists. Each form goes
 * through the shared Form helper: its onSave lambda checks the trimmed values, writes them into a
 * list with put or +=, and then calls done to go to the back screen. SalesBuddyApi calls run on
 * Dispatchers.IO through call and report back by callback on the composition's scope. Sync sends
 * these same lists with the session token. All of this state is held with remember, so it lasts
 * only as long as the composition.
 */
package com.telrerel.anglessalesbuddy

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Holds the records, the session and the current screen in memory, and shows that screen. */
@Composable
fun SalesBuddyApp(onShare: (String) -> Unit) {
    // State lists make each screen that reads them recompose when an element is added or replaced.
    val stores = remember { mutableStateListOf<Store>() }
    val catalogue = remember { mutableStateListOf<CatalogueProduct>() }
    val entries = remember { mutableStateListOf<VisitEntry>() }
    val documents = remember { mutableStateListOf<DocumentEntry>() }
    val groups = remember { mutableStateListOf<ChatGroup>() }
    val messages = remember { mutableStateListOf<ChatMessage>() }
    // Null means signed out; the Account screen, the chat creator id and the message sender name
    // all read this.
    var session by remember { mutableStateOf<ApiSession?>(null) }
    // Stores is both the start screen and the home screen.
    var screen by remember { mutableStateOf<Screen>(Screen.Stores) }
    // Coroutines launched here are cancelled when the composable leaves the composition.
    val scope = rememberCoroutineScope()

    // Maps each screen to the screen that Back leads to. Edit and add screens return to their list
    // or detail screen, and everything else, such as AddStore, StoreDetail or Catalogue, falls to
    // Stores. The result is null only on Stores.
    val back = when (val s = screen) {
        Screen.Stores -> null
        Screen.AddProduct, is Screen.EditProduct -> Screen.Catalogue
        is Screen.NewEntry -> Screen.StoreDetail(s.storeId)
        is Screen.EditStore -> Screen.StoreDetail(s.storeId)
        is Screen.AddDocument -> Screen.Documents(s.type)
        is Screen.ChatGroupDetail -> Screen.Chat
        else -> Screen.Stores
    }
    // Goes back, and returns null: no error for a form that ends with it.
    val done = { screen = back ?: Screen.Stores; null }
    // Enabled only when back is not null, so on Stores the system back press goes to the
    // activity's default handling.
    BackHandler(back != null) { done() }

    // The whole screen is one vertical scroll, so long lists and forms scroll together;
    // safeDrawingPadding keeps the content clear of the system bars.
    Column(Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // Hidden on Stores, because back is null there.
        if (back != null) Item("Back") { done() }
        // Binding screen to s lets the branches smart-cast to the Screen subclasses that carry
        // ids.
        when (val s = screen) {
            Screen.Stores -> {
                Title("Stores")
                stores.forEach {
                    // The row text is also what tests use to find and click a store.
                    Item("${it.name} · ${it.managerName} · ${it.phoneNumber}") { screen = Screen.StoreDetail(it.id) }
                }
                Item("Add store") { screen = Screen.AddStore }
                Item("Catalogue") { screen = Screen.Catalogue }
                // Adds one entry per DocumentType, in enum order; each opens the document list for
                // that type only.
                DocumentType.entries.forEach { Item(it.title) { screen = Screen.Documents(it) } }
                Item("Chat") { screen = Screen.Chat }
                Item("Account") { screen = Screen.Account }
            }
            // Adding and editing share one form, and old is null when adding. Editing requires
            // storeId to still be in stores, because first throws if it is not.
            Screen.AddStore, is Screen.EditStore -> {
                val old = (s as? Screen.EditStore)?.let { edit -> stores.first { it.id == edit.storeId } }
                Title(if (old == null) "New store" else "Edit store")
                // When adding, the initial list is empty, so Form fills every field with empty
                // text.
                Form(
                    listOf("Store name", "Manager name", "Phone number"),
                    listOfNotNull(old?.name, old?.managerName, old?.phoneNumber),
                ) { v ->
                    if (v[0].isEmpty()) return@Form "Store name is required"
                    // copy keeps old's id, so the put below replaces that entry in place; put
                    // appends only when no entry has the same id.
                    val store = old?.copy(name = v[0], managerName = v[1], phoneNumber = v[2])
                        ?: Store(name = v[0], managerName = v[1], phoneNumber = v[2])
                    stores.put(store) { it.id == store.id }
                    done()
                }
            }
            Screen.Catalogue -> {
                Title("Catalogue")
                catalogue.forEach {
                    Item("${it.id} · ${it.name} · ${it.category} · ${it.unit} · target ${it.targetStock}") {
                        screen = Screen.EditProduct(it.id)
                    }
                }
                Item("Add product") { screen = Screen.AddProduct }
            }
            // The SKU field appears only when adding, because the SKU is the product's id and the
            // key for put; editing never changes it.
            Screen.AddProduct, is Screen.EditProduct -> {
                val old = (s as? Screen.EditProduct)?.let { edit -> catalogue.first { it.id == edit.productId } }
                Title(old?.id ?: "New product")
                Form(
                    listOfNotNull("SKU".takeIf { old == null }, "Product name", "Category", "Unit", "Target stock"),
                    listOfNotNull(old?.name, old?.category, old?.unit, old?.targetStock?.toString()),
                ) { typed ->
                    val v = listOfNotNull(old?.id) + typed
                    // v lines up as SKU, name, category, unit, target in both modes, because the
                    // existing id is placed before the four typed values when editing. For
                    // example, editing P1 with typed values Soap, "", "", 12 gives v = P1, Soap,
                    // "", "", 12.
                    if (v[0].isEmpty() || v[1].isEmpty()) return@Form "SKU and product name are required"
                    // Empty or non-numeric text such as "ten" returns an error, which Form shows
                    // while keeping the typed values.
                    val target = v[4].toIntOrNull() ?: return@Form "Target stock must be a whole number"
                    // Keyed by SKU, so adding a product whose SKU already exists overwrites that
                    // product instead of adding a second one.
                    catalogue.put(CatalogueProduct(v[0], v[1], v[2], v[3], target)) { it.id == v[0] }
                    done()
                }
            }
            is Screen.StoreDetail -> {
                val store = stores.first { it.id == s.storeId }
                Title(store.name)
                Text("Customer ${store.id} · ${store.managerName} · ${store.phoneNumber}")
                Item("New visit") { screen = Screen.NewEntry(store.id) }
                Item("Edit store") { screen = Screen.EditStore(store.id) }
                // Lists visits latest first. Each visit gets its own Share, whose text is the
                // store name and id followed by that visit's report.
                visitsOf(entries, store.id).forEach { visit ->
                    val text = visitText(visit, catalogue)
                    Text(text)
                    Item("Share") { onShare("${store.name} (customer ${store.id})\n$text") }
                }
            }
            is Screen.NewEntry -> {
                // The latest visit is the one with the greatest visitDate string, and among equal
                // dates the last one entered. Previous stock comes only from this visit, so a
                // product it lacks gets null even if an older visit counted it.
                val latest = visitsOf(entries, s.storeId).firstOrNull()
                // Builds a line from the previous stock, the newly counted stock and the product's
                // current target stock.
                val line = { product: CatalogueProduct, stock: Int ->
                    val previous = latest?.lines?.find { it.productId == product.id }?.newStock
                    VisitLine(product.id, previous, stock, product.targetStock)
                }
                Title("New visit")
                // The fields are date, comment, then one stock field per product in catalogue
                // order, so field i maps to catalogue[i - 2]. Only the date has an initial value,
                // today's date. The note preview is null for the first two fields, because
                // getOrNull gives null for negative indexes, and it is also null while the typed
                // stock is not a whole number.
                Form(
                    listOf("Visit date", "Comment") + catalogue.map { "${it.name} stock" },
                    listOf(LocalDate.now().toString()),
                    note = { i, typed ->
                        val preview = catalogue.getOrNull(i - 2)?.let { line(it, typed.toIntOrNull() ?: return@let null) }
                        preview?.run { "Previous ${previousStock ?: "-"} · target $targetStock · refill $suggestedRefill" }
                    },
                ) { v ->
                    val stocks = v.drop(2)
                    // An empty stock field is allowed and means the product was not counted. Any
                    // other text that is not a whole number rejects the whole visit.
                    if (stocks.any { it.isNotEmpty() && it.toIntOrNull() == null }) return@Form "Stock must be a whole number"
                    // zip pairs each product with its field in order, and uncounted products are
                    // dropped. The toInt call is only reached after the check above has passed.
                    val lines = catalogue.zip(stocks).filter { it.second.isNotEmpty() }.map { line(it.first, it.second.toInt()) }
                    // Appended rather than put, so every save adds a visit. visitDate is free
                    // text, and visitsOf orders visits by comparing it as a string.
                    entries += VisitEntry(storeId = s.storeId, visitDate = v[0], comment = v[1], lines = lines)
                    done()
                }
            }
            is Screen.Documents -> {
                Title(s.type.title)
                documents.filter { it.type == s.type }.forEach {
                    Text("${it.date} · ${it.reference} · ${it.fileOrLink} · ${it.note}")
                }
                Item("Add document") { screen = Screen.AddDocument(s.type) }
            }
            is Screen.AddDocument -> {
                Title(s.type.title)
                // There is no check, so every field may be empty.
                Form(listOf("Date", "Reference", "File or link", "Note")) { v ->
                    documents += DocumentEntry(type = s.type, date = v[0], reference = v[1], fileOrLink = v[2], note = v[3])
                    done()
                }
            }
            Screen.Chat -> {
                Title("Chat")
                groups.forEach {
                    Item("${it.name} · ${it.invitedContacts.joinToString()}") { screen = Screen.ChatGroupDetail(it.id) }
                }
                // Returns null without calling done, so the screen stays on Chat with cleared
                // fields and the new group appears in the list above.
                Form(listOf("Group name", "Invite contacts (comma-separated)"), button = "Create group") { v ->
                    val contacts = v[1].split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    groups += ChatGroup(name = v[0], createdByUserId = session?.user?.id.orEmpty(), invitedContacts = contacts)
                    null
                }
            }
            is Screen.ChatGroupDetail -> {
                val group = groups.first { it.id == s.groupId }
                Title(group.name)
                messages.filter { it.groupId == group.id }.forEach { Text("${it.senderName} ${it.sentAt}: ${it.body}") }
                Form(listOf("Message"), button = "Send") { v ->
                    val sentAt = LocalDateTime.now().withNano(0).toString()
                    val sender = session?.user?.name.orEmpty()
                    // An empty message adds nothing, but the form still resets.
                    if (v[0].isNotEmpty()) messages += ChatMessage(groupId = group.id, senderName = sender, sentAt = sentAt, body = v[0])
                    null
                }
            }
            Screen.Account -> {
                Title("Account")
                // Remembered inside this branch, so the message is dropped when the user leaves
                // Account and starts empty on return.
                var status by remember { mutableStateOf("") }
                // On failure, session becomes null and status shows the exception message; on
                // success, status is cleared.
                val signedIn = { r: Result<ApiSession> ->
                    session = r.getOrNull()
                    status = r.exceptionOrNull()?.message.orEmpty()
                }
                // Copying session into a local value allows the smart cast, because session is a
                // delegated var.
                val current = session
                if (current == null) {
                    Form(listOf("Name", "Email", "Password", "Company"), button = "Register") { v ->
                        scope.call({ SalesBuddyApi.register(v[0], v[1], v[2], v[3]) }, signedIn)
                        null
                    }
                    // Register and Log in both have Email and Password fields, so those labels
                    // appear twice on this screen.
                    Form(listOf("Email", "Password"), button = "Log in") { v ->
                        scope.call({ SalesBuddyApi.login(v[0], v[1]) }, signedIn)
                        null
                    }
                } else {
                    Text("${current.user.name} · ${current.user.email} · ${current.user.company}")
                    // Sync passes the live lists. The status shows "Syncing…" until the result
                    // comes back, then either Synced or the error message, falling back to the
                    // exception's own text.
                    Item("Sync") {
                        status = "Syncing…"
                        scope.call({
                            SalesBuddyApi.syncAll(current.token, stores, catalogue, entries, documents, groups, messages)
                        }) { r -> status = r.fold({ "Synced" }, { it.message ?: "$it" }) }
                    }
                    // Logging out only drops the session; the records stay.
                    Item("Log out") { session = null }
                }
                Text(status)
            }
        }
    }
}

@Composable
private fun Title(text: String) = Text(text, style = MaterialTheme.typography.headlineSmall)

/**
 * Every clickable row, including all navigation, is a TextButton showing the given text.
 */
@Composable
private fun Item(text: String, onClick: () -> Unit) = TextButton(onClick) { Text(text) }

/** Fields for labels; onSave gets the trimmed values, returns an error, or null to reset the form. */
@Composable
private fun Form(
    labels: List<String>,
    initial: List<String> = emptyList(),
    button: String = "Save",
    note: (Int, String) -> String? = { _, _ -> null },
    onSave: (List<String>) -> String?,
) {
    // Holds one starting value per label, padded with "" where initial is shorter; extra initial
    // values are ignored.
    val start = labels.indices.map { initial.getOrElse(it) { "" } }
    // Keyed on start, which is compared by value, so typed text survives recomposition but the
    // fields reset when the starting values change, such as when another record is edited.
    val values = remember(start) { start.toMutableStateList() }
    // The error is also cleared whenever start changes.
    var error by remember(start) { mutableStateOf("") }
    labels.forEachIndexed { i, label ->
        OutlinedTextField(values[i], { values[i] = it }, label = { Text(label) })
        // The note is recomputed on every composition from the current text of field i.
        note(i, values[i])?.let { Text(it) }
    }
    if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
    Button({
        // A null result from onSave clears the error, and any other result is shown.
        error = onSave(values.map { it.trim() }).orEmpty()
        // After a successful save the fields return to their starting values; after an error, the
        // typed text stays for correction.
        if (error.isEmpty()) start.forEachIndexed { i, v -> values[i] = v }
    }) { Text(button) }
}

/**
 * Runs work on Dispatchers.IO, then calls done back in the launching coroutine, which here is the
 * composition's scope. work must report its failures inside its Result.
 */
private fun <T> CoroutineScope.call(work: () -> Result<T>, done: (Result<T>) -> Unit) {
    launch { done(withContext(Dispatchers.IO) { work() }) }
}

/** The store's visits, latest first: by date, then the last entered. */
private fun visitsOf(entries: List<VisitEntry>, storeId: String) =
    entries.filter { it.storeId == storeId }.reversed().sortedByDescending { it.visitDate }

/**
 * Products are named from the current catalogue, falling back to the product id when no product
 * matches. A null previous stock shows as "-", for example "Soap: previous -, new 10, target 10,
 * refill 0".
 */
private fun visitText(visit: VisitEntry, catalogue: List<CatalogueProduct>) = buildString {
    append("Visit ${visit.visitDate}\n${visit.comment}")
    visit.lines.forEach { line ->
        val name = catalogue.find { it.id == line.productId }?.name ?: line.productId
        append("\n$name: previous ${line.previousStock ?: "-"}, new ${line.newStock}, ")
        append("target ${line.targetStock}, refill ${line.suggestedRefill}")
    }
}

/**
 * Replaces only the first element that matches, keeping its position, and appends when nothing
 * matches.
 */
private fun <T> MutableList<T>.put(item: T, same: (T) -> Boolean) {
    val i = indexOfFirst(same)
    if (i < 0) add(item) else set(i, item)
}
