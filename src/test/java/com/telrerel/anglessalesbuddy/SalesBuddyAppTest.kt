/*
 * Drives MainActivity's Compose UI under Robolectric, finding nodes only by their visible text.
 * Each test starts on Stores with empty lists and a fresh SalesServer, whose url is written to
 * salesbuddy.url. Helpers click by exact text, count by substring, wait up to five seconds for
 * text to appear, and type into labelled fields, where index picks among fields with the same
 * label.
 */
package com.telrerel.anglessalesbuddy

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SalesServer

@RunWith(RobolectricTestRunner::class)
class SalesBuddyAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Created as a field, so the server and its system property exist before the rule launches the
     * activity.
     */
    private var server = serve()

    private fun serve() = SalesServer().also { System.setProperty("salesbuddy.url", it.url) }

    @After
    fun stop() = server.close()

    /**
     * Scrolls first, because the whole screen is a single scroll column and the node may be off
     * screen.
     */
    private fun click(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index].performScrollTo().performClick()

    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    /**
     * waitUntil throws and fails the test if the text has not appeared within 5000 ms.
     */
    private fun see(text: String) = rule.waitUntil(5000) { count(text) > 0 }

    /** Types each "label=text" into the index-th field of that label. */
    private fun type(vararg fields: String, index: Int = 0) = fields.map { it.split("=") }.forEach { (label, text) ->
        rule.onAllNodesWithText(label)[index].performScrollTo().performTextReplacement(text)
    }

    private fun form(button: String, vararg fields: String, index: Int = 0) {
        type(*fields, index = index)
        click(button)
    }

    /**
     * Ends on Acme's detail screen, with the single product Soap (P1, target 10) in the catalogue.
     */
    private fun addStoreAndProduct() {
        click("Add store")
        form("Save", "Store name=Acme", "Manager name=Ann", "Phone number=555")
        click("Catalogue")
        click("Add product")
        form("Save", "SKU=P1", "Product name=Soap", "Target stock=10")
        click("Back")
        click("Acme · Ann · 555")
    }

    private fun visit(date: String, stock: String) {
        click("New visit")
        form("Save", "Visit date=$date", "Comment=on $date", "Soap stock=$stock")
    }

    @Test
    fun startsOnStores() {
        see("Stores")
    }

    @Test
    fun storesAddEditAndGoBack() {
        click("Add store")
        // Saving with every field empty must show the required-name error.
        form("Save")
        see("Store name is required")
        form("Save", "Store name=Acme", "Manager name=Ann", "Phone number=555")
        click("Acme · Ann · 555")
        see("Customer CUST-")
        click("Edit store")
        // Only the name is changed; the other fields keep the old store's values.
        form("Save", "Store name=Acme Ltd")
        // After the save returns to the store's detail screen, a system back press goes on to
        // Stores.
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        see("Acme Ltd · Ann · 555")
        assertEquals(0, count("Acme · Ann"))
    }

    @Test
    fun catalogueRefusesBadInputAndEditsKeepTheSku() {
        click("Catalogue")
        click("Add product")
        form("Save", "Product name=Soap", "Target stock=10")
        see("SKU and product name are required")
        form("Save", "SKU=P1", "Target stock=ten")
        see("Target stock must be a whole number")
        form("Save", "Target stock=10")
        // Category and unit are empty, which leaves double spaces in the row text.
        click("P1 · Soap ·  ·  · target 10")
        form("Save", "Target stock=12")
        see("P1 · Soap ·  ·  · target 12")
        // The edit replaced the product instead of adding a second one.
        assertEquals(0, count("target 10"))
    }

    @Test
    fun visitsTakePreviousStockFromTheLatestVisitAndShare() {
        addStoreAndProduct()
        click("New visit")
        type("Soap stock=4")
        // The preview appears while typing, before anything is saved.
        see("Previous - · target 10 · refill 6")
        form("Save", "Soap stock=x")
        see("Stock must be a whole number")
        click("Back")
        visit("2026-01-02", "10")
        // This second visit has the earlier date, so the first visit stays the latest and this
        // visit's previous stock comes from it.
        visit("2026-01-01", "3")
        see("Soap: previous -, new 10, target 10, refill 0")
        click("New visit")
        type("Soap stock=12")
        // The latest visit by date still has Soap at 10, so that becomes the previous stock.
        see("Previous 10 · target 10 · refill 0")
        click("Back")
        see("Soap: previous 10, new 3, target 10, refill 7")
        // Index 1 is the second Share button; visits are listed latest first, so it belongs to the
        // earlier-dated visit.
        click("Share", 1)
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val report = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The store id is random, so it is read back out of the report.
        val store = report.substringAfter("customer ").substringBefore(")")
        assertEquals("Acme (customer $store)\nVisit 2026-01-01\non 2026-01-01\nSoap: previous 10, new 3, target 10, refill 7", report)
    }

    @Test
    fun documentsShowInTheirTypeOnly() {
        click("Quotes")
        click("Add document")
        form("Save", "Date=2026-03-04", "Reference=Q-7", "File or link=q7.pdf", "Note=spring")
        see("2026-03-04 · Q-7 · q7.pdf · spring")
        click("Back")
        click("Invoices")
        assertEquals(0, count("Q-7"))
    }

    @Test
    fun chatGroupsAndMessages() {
        click("Chat")
        form("Create group", "Group name=Team", "Invite contacts (comma-separated)=bo, cy")
        click("Team · bo, cy")
        form("Send")
        form("Send", "Message=Hello")
        see(": Hello")
        // Only one message line exists, because the empty send added nothing.
        assertEquals(1, count(": "))
    }

    private fun register() {
        click("Account")
        form("Register", "Name=Ann", "Email=ann@x", "Password=pw", "Company=Northwind")
        see("Ann · ann@x · Northwind")
    }

    @Test
    fun accountRegistersLogsInAndShowsErrors() {
        register()
        click("Log out")
        // Index 1 picks the Log in form's fields; the Register form's Email and Password fields
        // come first on the screen.
        form("Log in", "Email=ann@x", "Password=bad", index = 1)
        see("Wrong email or password")
        form("Log in", "Email=ann@x", "Password=pw", index = 1)
        see("Ann · ann@x · Northwind")
    }

    @Test
    fun syncSendsEveryRecordAndShowsRefusal() {
        addStoreAndProduct()
        visit("2026-01-02", "4")
        click("Back")
        click("Sales History")
        click("Add document")
        form("Save", "Reference=S-1")
        click("Back")
        click("Chat")
        form("Create group", "Group name=Team")
        click("Team · ")
        form("Send", "Message=Hello")
        click("Back")
        click("Back")
        register()
        // A second sync must succeed as well, and each of the six tables must end with exactly one
        // record.
        repeat(2) {
            click("Sync")
            see("Synced")
        }
        assertEquals(List(6) { 1 }, server.tables.values.map { it.size })
        server.close()
        // The new server has no sessions, so the token from the old one must be refused.
        server = serve()
        click("Sync")
        see("Unauthorized")
    }
}
