/*
 * Translates interface strings into the language tied to the current session, using one StringMap
 * per language kept in a static table. The single INSTANCE fills that table once, with one Arabic
 * dictionary under the key "ar". translate looks up the session's status in Settings.languages to
 * get a language code. It then returns the dictionary entry for the text, falling back to the text
 * itself whenever any step finds nothing.
 */
package app.sync;

import java.util.Hashtable;

public final class Localizer {

	/**
	 * Building this instance is what runs the constructor and fills dictionaries, so translate
	 * depends on class initialisation having created it.
	 */
	public static Localizer INSTANCE = new Localizer();
	
	/**
	 * This field has no initializer of its own, so the table assigned by the constructor while
	 * INSTANCE is built stays in place after static setup finishes.
	 */
	private static Hashtable dictionaries;
	
	private Localizer()
	{
		dictionaries = new Hashtable();
		
		
		
		StringMap dictionary = new StringMap();
		
		
		
//		English2Arabic
		dictionary.put("Main Menu","القائمة الرئيسية");
		
		dictionary.put("Login Form","نموذج تسجيل الدخول");
		
		dictionary.put("More","اخرى");
		
		dictionary.put("About","حول");
		
		dictionary.put("Sync to Server","ارسال البيانات للسيرفر");
		
		dictionary.put("Preferences","معلومات التسجيل");
		
		dictionary.put("Prev Sent Data","المعلومات المرسلة");
		
		dictionary.put("Syncing with Server...","تبادل البيانات مع السيرفر");
		
		dictionary.put("View Log","النتيجة");
		
		dictionary.put("More...","اخرى");
		
		dictionary.put("Account Id","رقم الحساب");
		
		dictionary.put("Login Id","تسجيل الدخول");
		
		dictionary.put("Password","كلمة السر");
		
		dictionary.put("Exit","خروج");
		
		dictionary.put("Login","تسجيل الدخول");
		
		dictionary.put("Select","اختيار");
		
		dictionary.put("Cancel","الغاء ");
		
		dictionary.put("Repeat WorkFlow","اعادة سير العمل");
		
		dictionary.put("Login Failed. Please Try Again","فشل تسجيل الدخول. حاول مرة أخرى");
		
		dictionary.put("Downloading Setup Info...","تنزيل معلومات الاعدادات");
		
		dictionary.put("Capture","تصوير");
		
		dictionary.put("Back","رجوع");
		
		dictionary.put("Save","حفظ");
		
		dictionary.put("New","جديد");
		
		dictionary.put("BravoCode","أكميتاغ");
		
		dictionary.put("Nothing to Sync with Server","لا يوجد بيانات لارسالها للسيرفر");
		
		dictionary.put("Done","تم");
		
		dictionary.put("Error: Phone has no Camera support","خطأ: الجهاز لا يحتوي على كاميرا");
		
		dictionary.put("Application Name","اسم التطبيق");
		
		dictionary.put("Vendor","المزود");
		
		dictionary.put("Bravo (PTC)","أكمي (XYZ)");
		
		dictionary.put("PTN","رقم الهاتف");
		
		dictionary.put("Version","نسخة");
		
		dictionary.put("Data Space Required","مطلوب مساحة للبيانات");
		
		dictionary.put("Program Space Required","مطلوب مساحة للبرنامج");
		
		dictionary.put("KB","كيلوبايت");
		
		dictionary.put("is mandatory","مطلوب");
		
		dictionary.put("Field","حقل");
		
		dictionary.put("Field {FieldName} is mandatory","الحقل [اسم الحقل]مطلوب");
		
		dictionary.put("Error ","خطأ");
		
		dictionary.put("am","ص");
		
		dictionary.put("pm","م");
		
		dictionary.put("Date","التاريخ");
		
		dictionary.put("Data Sync Successful.","تم تبادل البيانات بنجاح");
		
		dictionary.put("Record synced with server.","حقل مع السيرفر");
		
		dictionary.put("Records synced with server.","حقول مع السيرفر");
		
		dictionary.put("I/O Exception","خطأ");
		
		dictionary.put("Try Again!","حاول مرة أخرى");
		
		dictionary.put("Data Sync Successful","تم تبادل البيانات بنجاح");
		
		dictionary.put("Data Sync Failed!!","فشل تبادل البيانات مع السيرفر");
		
		dictionary.put("Success","بنجاح");
		
		dictionary.put("Please Wait...","الرجاء الانتظار");
		
		dictionary.put("No Data Available","لا يوجد بيانات ");
		
		dictionary.put("Please Wait, Saving Image...","الرجاء الانتظار, جاري حفظ الصورة");
		
		dictionary.put("Error! Could Not Save the Image","خطأ ! لا يمكن حفظ الصورة");	
		
		dictionary.put("No Data Available","لا يوجد بيانات");

		dictionary.put("Data Sync Successful","نجح تبادل البيانات");

		dictionary.put("Data Sync Failed!!","فشل تبادل البيانات");

		dictionary.put("Capture","تصوير");

		dictionary.put("Connect to Bluetooth","اتصال البلوتوث");

		dictionary.put("Search Results","نتيجة البحث");

		dictionary.put("Devices","اجهزة");

		dictionary.put("Connect","اتصال ");

		dictionary.put("No Devices Found","لم يتم العثور على أجهزة");

		dictionary.put("Device Connected","الجهاز متصل");

		dictionary.put("Failed to connect: ","فشل الاتصال");

		dictionary.put("Save&Print","حفظ و طباعة");
		
		dictionary.put("Record","تسجيل");
		
	
		
	
		// Only "ar" is registered, so a session language with any other code gets no dictionary
		// and translate returns the text unchanged.
		dictionaries.put("ar", dictionary);
	}
	
	/**
	 * Returns the input unchanged when there is no session, when text or the language is null,
	 * when no dictionary exists for the language, or when the dictionary has no entry for this
	 * exact string. Keys match exactly, so the entry "Error " is found only with its trailing
	 * space.
	 */
	public final String translate(String text)
	{
		String language = null;
		
		RecordData session = Settings.getSession();
		
		if(session != null)
		{
			// The session's status value, not a language field, selects the language code through
			// Settings.languages.
			language = (String)Settings.languages.get(session.getStatus());

			
			if(text != null && language != null && dictionaries.get(language) != null)
			{
				
				StringMap dictionary = (StringMap)dictionaries.get(language);
						
				if(dictionary.get(text) == null)
				{
					return text;
				}
				else
				{
					return dictionary.get(text);
				}
			}
		}
		
		return text;

	}
}
