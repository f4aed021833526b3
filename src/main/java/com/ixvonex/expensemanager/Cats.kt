/*
 * Top-level constants that define the starting category set and the fixed lists that go with it.
 * GROUPS and DEFAULT_CATS are linked only by matching strings. Each Category.group is plain text
 * that must equal a GROUPS entry. QUICK is keyed by Category.id values from DEFAULT_CATS. None of
 * these lists can change at runtime.
 */
package com.ixvonex.expensemanager

/**
 * Eight group names, in the same order that the groups first appear in DEFAULT_CATS. Because
 * Category.group is compared as raw text, renaming an entry here also means renaming it in every
 * category that uses it.
 */
val GROUPS = listOf(
    "Daily needs",
    "Bills",
    "House",
    "Children",
    "Loans & EMI",
    "Travel",
    "Health",
    "Family & others"
)

/**
 * 38 built-in categories, all with unique ids. Every one uses the defaults custom=false,
 * hidden=false and budget=0.0, so none starts with a budget. Changing an id breaks any QUICK key
 * or other lookup that uses it.
 */
val DEFAULT_CATS = listOf(
    Category("groc", "Groceries", "ದಿನಸಿ", "🛒", "Daily needs"),
    Category("milk", "Milk", "ಹಾಲು", "🥛", "Daily needs"),
    Category("veg", "Vegetables", "ತರಕಾರಿ", "🥬", "Daily needs"),
    Category("fruit", "Fruits", "ಹಣ್ಣುಗಳು", "🍎", "Daily needs"),
    Category("meat", "Meat & fish", "ಮಾಂಸ ಮತ್ತು ಮೀನು", "🍗", "Daily needs"),
    Category("bakery", "Bakery & snacks", "ಬೇಕರಿ ಮತ್ತು ತಿಂಡಿ", "🍞", "Daily needs"),

    Category("gas", "Gas cylinder", "ಗ್ಯಾಸ್ ಸಿಲಿಂಡರ್", "🔥", "Bills"),
    Category("keb", "Electricity (KEB)", "ವಿದ್ಯುತ್ ಬಿಲ್ (KEB)", "💡", "Bills"),
    Category("water", "Water bill", "ನೀರಿನ ಬಿಲ್", "🚰", "Bills"),
    Category("net", "Internet / WiFi", "ಇಂಟರ್ನೆಟ್ / ವೈಫೈ", "🌐", "Bills"),
    Category("mobile", "Mobile recharge", "ಮೊಬೈಲ್ ರೀಚಾರ್ಜ್", "📱", "Bills"),
    Category("dth", "DTH / Cable TV", "ಡಿಟಿಎಚ್ / ಕೇಬಲ್ ಟಿವಿ", "📺", "Bills"),
    Category("paper", "Newspaper", "ದಿನಪತ್ರಿಕೆ", "📰", "Bills"),

    Category("rent", "Rent", "ಬಾಡಿಗೆ", "🏠", "House"),
    Category("maid", "Maid salary", "ಕೆಲಸದವರ ಸಂಬಳ", "🧹", "House"),
    Category("hhold", "Household items", "ಮನೆ ಬಳಕೆ ವಸ್ತುಗಳು", "🧴", "House"),
    Category("repair", "Repairs", "ರಿಪೇರಿ", "🔧", "House"),

    Category("school", "School fees", "ಶಾಲಾ ಶುಲ್ಕ", "🎒", "Children"),
    Category("tuition", "Tuition / classes", "ಟ್ಯೂಷನ್ / ತರಗತಿಗಳು", "📚", "Children"),
    Category("books", "Books & stationery", "ಪುಸ್ತಕ ಮತ್ತು ಲೇಖನ ಸಾಮಗ್ರಿ", "✏️", "Children"),

    Category("homeemi", "Home loan EMI", "ಗೃಹ ಸಾಲ EMI", "🏦", "Loans & EMI"),
    Category("vehemi", "Vehicle loan EMI", "ವಾಹನ ಸಾಲ EMI", "🚗", "Loans & EMI"),
    Category("peremi", "Personal loan EMI", "ವೈಯಕ್ತಿಕ ಸಾಲ EMI", "💰", "Loans & EMI"),
    Category("ccard", "Credit card bill", "ಕ್ರೆಡಿಟ್ ಕಾರ್ಡ್ ಬಿಲ್", "💳", "Loans & EMI"),
    Category("chit", "Chit fund / savings", "ಚೀಟಿ / ಉಳಿತಾಯ", "🪙", "Loans & EMI"),

    Category("fuel", "Fuel", "ಪೆಟ್ರೋಲ್ / ಇಂಧನ", "⛽", "Travel"),
    Category("auto", "Bus / auto / cab", "ಬಸ್ / ಆಟೋ / ಕ್ಯಾಬ್", "🛺", "Travel"),

    Category("meds", "Medicines", "ಔಷಧಿಗಳು", "💊", "Health"),
    Category("doctor", "Doctor & tests", "ವೈದ್ಯರು ಮತ್ತು ಪರೀಕ್ಷೆಗಳು", "🩺", "Health"),
    Category("insure", "Insurance", "ವಿಮೆ", "🛡️", "Health"),

    Category("clothes", "Clothes", "ಬಟ್ಟೆ", "👗", "Family & others"),
    Category("festival", "Festivals & functions", "ಹಬ್ಬ ಮತ್ತು ಸಮಾರಂಭಗಳು", "🪔", "Family & others"),
    Category("gifts", "Gifts", "ಉಡುಗೊರೆಗಳು", "🎁", "Family & others"),
    Category("temple", "Temple / donation", "ದೇವಸ್ಥಾನ / ದಾನ", "🛕", "Family & others"),
    Category("eatout", "Eating out", "ಹೊರಗಡೆ ಊಟ", "🍽️", "Family & others"),
    Category("care", "Beauty & personal care", "ಸೌಂದರ್ಯ ಮತ್ತು ವೈಯಕ್ತಿಕ ಆರೈಕೆ", "💇", "Family & others"),

    Category("others", "Others", "ಇತರೆ", "📦", "Family & others"),
    Category("misc", "Miscellaneous", "ಚಿಲ್ಲರೆ ಖರ್ಚು", "🧾", "Family & others")
)

/**
 * Maps eight category ids to lists of Int values. Every key is an id present in DEFAULT_CATS, and
 * a category with no key has no entry. Note that these are Ints, while Category.budget is a
 * Double.
 */
val QUICK = mapOf(
    "milk" to listOf(30, 60, 900, 1800),
    "gas" to listOf(905),
    "veg" to listOf(50, 100, 200),
    "groc" to listOf(500, 1000, 2000),
    "fuel" to listOf(100, 200, 500),
    "maid" to listOf(3000, 4000),
    "rent" to listOf(12000, 15000),
    "auto" to listOf(30, 50, 100)
)

/**
 * 32 emoji strings. The list includes "📦", which is also the icon of the built-in "others"
 * category.
 */
val EMOJIS = listOf(
    "🧵","💃","🎨","🏋️","🐶","🌸","🧺","🪴","🎂","🍼",
    "🧸","🎓","🚲","🏍️","🛠️","💈","📦","🛍️","🍬","☕",
    "🧃","🎬","✈️","🏥","⚡","🧯","🙏","👶","👴","💍",
    "📿","🌾"
)

/**
 * Three fixed labels: "Cash", "UPI" and "Card".
 */
val MODES = listOf("Cash", "UPI", "Card")
