package com.ixvonex.expensemanager

/**
 * Words — every phrase the app shows, in one language. Each language is one
 * value of this type; phrases that take arguments are functions.
 */
class Words(
    // language code
    val code: String,
    // app name, period labels, search
    val appName: String, val thisWeek: String, val lastWeek: String, val thisMonth: String,
    val lastMonth: String, val soFar: (String) -> String, val searchPh: String,
    // category editor
    val yourOwn: String, val createNew: String,
    // home screen
    val noCat: (String) -> String, val spentIn: (String, Int) -> String,
    val less: (String) -> String, val more: (String) -> String, val noCompare: String,
    val budget: String, val left: (String) -> String, val over: (String) -> String,
    val whereWent: String, val tapLine: String, val allEntries: String,
    val showAll: String, val only: (String, String) -> String, val nothingMonth: String,
    val noEntries: String, val limit: String,
    val delQ: (String, String) -> String, val deleted: String, val createOwn: String,
    // budget screen
    val budgetTitle: String, val budgetDesc: String, val budgetPh: String,
    val yourCats: String, val yourCatsDesc: String, val shown: String,
    val hidden: String, val yours: String, val limitPh: String, val limitSaved: String,
    val budgetSaved: String, val usedIn: (Int) -> String,
    val delCatQ: (String) -> String,
    // export : backup screen
    val expTitle: String, val expDesc: String, val expMonth: String, val expAll: String,
    val exported: (Int) -> String, val nothingExport: String,
    val bkTitle: String, val bkDesc: String, val bkSave: String,
    val bkRestore: String, val bkSaved: String, val bkNone: String,
    val bkLast: (String) -> String, val restoreQ: (Int, String) -> String,
    val restored: (Int) -> String, val notBackup: String,
    val remindTxt: String,
    // recent
    val storedTitle: String, val stored: (Int, Int, String) -> String,
    val recent: String, val tapToEdit: String, val edit: String,
    val findDay: String, val dayOnly: (String, String) -> String, val seeEarlier: String,
    // edit sheet
    val category: String, val editTitle: String, val saveChanges: String,
    val deleteEntry: String, val updated: (String, String) -> String,
    // bottom nav
    val navAdd: String, val navMonth: String, val navCats: String, val navBackup: String,
    // entry screen
    val date: String, val today: String, val yesterday: String, val dayBefore: String,
    val calendar: String, val paidBy: String, val cash: String, val upi: String,
    val card: String, val noteLab: String, val notePh: String, val save: String,
    val cancel: String, val enterAmt: String,
    val saved: (String, String, String) -> String, val saveFail: String,
    // category creation sheet
    val newCat: String, val name: String, val namePh: String, val pickPic: String,
    val putUnder: String, val create: String, val typeName: String, val exists: String,
    val created: (String) -> String,
    // month names + display names of the category groups
    val months: List<String>,
    val groups: Map<String, String>,
    // screen banner
    val pdfTitle: String, val pdfDesc: String,
    val period: String,
    // period options
    val pThisMonth: String, val pLastMonth: String,
    val pPickMonth: String, val pThisYear: String, val pRange: String,
    // labels
    val monthLab: String, val fromLab: String, val toLab: String,
    // make it
    val pdfBtn: String, val pdfMaking: String,
    val pdfDone: (Int) -> String,
    // things that can stop it
    val pdfNothing: String, val pdfTooMany: (Int) -> String,
    val pdfBadRange: String, val pdfFail: String,
    // ─── the page inside the report ───
    val rTitle: String,
    val rPeriod: (String, String) -> String,
    val rMade: (String) -> String,
    val rTotal: String, val rCount: String, val rAvg: String,
    val rBudget: String, val rByCat: String, val rByPay: String,
    val rEntries: String, val rCont: String,
    val cDate: String, val cCat: String, val cPaid: String,
    val cNote: String, val cAmt: String,
    val cCount: String, val cShare: String,
    val rPage: (Int) -> String,
    // ─── the lock ───
    val pinTitle: String,
    val pinOff: String, val pinOn: String,
    val pinSetBtn: String, val pinChangeBtn: String, val pinRemoveBtn: String,
    val pinEnter: String, val pinNew: String, val pinAgain: String,
    val pinCurrent: String,
    val pinWrong: String, val pinMismatch: String,
    val pinWait: (Int) -> String,
    val pinSaved: String, val pinRemoved: String, val pinCancel: String,
    // forgot your PIN
    val pinForgot: String, val pinForgotQ1: String, val pinForgotQ2: String,
    val pinErased: String,
    val pinNote: String,
    // ─── the calendar picker ───
    val wdays: List<String>,
    val calTitleEntry: String, val calTitleDay: String,
    val calUse: String, val calShow: String,
    val chooseDay: String, val calDot: String,
    // ─── Google Drive backup : the sign-in door ───
    val signInLine: String, val signInBtn: String,
    val skipGuest: String, val signInPrivacy: String, val guestNote: String,
    val signInCancelled: String, val noGoogleAccount: String, val signInFailed: String,
    // ─── the Drive backup card ───
    val driveTitle: String, val driveEvery: String,
    val driveLast: (String) -> String, val driveNever: String,
    val backUpNow: String, val saveAFile: String,
    val driveDone: String, val driveFail: String, val driveNeedsOk: String,
    // ─── guest-Drive prompt ───
    val guestDriveTitle: String, val guestDriveDesc: String,
    // ─── bring-back ───
    val bringTitle: String, val bringDesc: String,
    val bringStep1: String, val bringStep2: String,
    val newTag: String,
    val foundDrive: (Int, String) -> String,
    val restoreIt: String, val notNow: String,
    // ─── settings rows ───
    val reports: String,
    val privacy: String,
    // ─── sign-out ───
    val signOut: String, val signOutQ: String, val guest: String,
    val yes: String, val no: String,
    // ─── share the app ───
    val shareApp: String, val shareTitle: String,
    val shareSend: String, val shareQr: String, val shareScan: String,
    val shareMsg: String
)
