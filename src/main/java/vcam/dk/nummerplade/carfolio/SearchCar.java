/*
 * Downloads a search results page in the background and splits its car cards into three parallel
 * lists, which are then handed to CarFolioMainActivity. doInBackground fetches the page and calls
 * FindCars. FindCars fills CarsNameList, CarsSpecInfo and CarsHttpLink, and sets the static count
 * CarFolioMainActivity.NumbersOfCarsFound. onPostExecute then passes the three fields on. Each
 * list is one string with an entry per card, and each entry ends in "%%!!%%", so the same position
 * in each list belongs to the same card. The spec entries are stripped of markup by a fixed chain
 * of text replacements.
 */
package vcam.dk.nummerplade.carfolio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.GetExtDialogAsyncTask;

public class SearchCar extends AsyncTask<String, Void, String> {

    SharedPreferences preferences;
    private Context mContext;
    String CarsNameList;
    String CarsSpecInfo;
    String CarsHttpLink;

    public SearchCar(Context c) {
        mContext = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    protected String doInBackground(String... urls) {
        // The task needs at least one URL, and only the first is fetched.
        String xmlString = GetExtDialogAsyncTask.readInputStreamToString(urls[0], mContext);
        FindCars(xmlString);

        // The result is not used; onPostExecute reads the fields filled by FindCars instead.
        return null;
    }

    @Override
    protected void onCancelled() {

    }

    protected void onPreExecute() {

    }

    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground has returned, so the fields written in the
        // background are complete here.
        CarFolioMainActivity.LoadCarsInToList(CarsNameList, CarsSpecInfo, CarsHttpLink);

    }

    void FindCars(String xmlString) {
        // The car cards are searched for from the "<strong>" counter onwards
        String RemoveRest = "";

        // Without "<strong>", RemoveRest stays empty, so the card loop below finds nothing and the
        // lists end up as empty strings.
        if(xmlString.contains("<strong>")) {
            try{
                RemoveRest = xmlString.substring(xmlString.indexOf("<strong>"));
            } catch (IndexOutOfBoundsException E) {RemoveRest = "";}

            try{
                // The text from "<strong>" up to the first "</strong>", tag included, is trimmed
                // and passed to Default.removeNonDigits. With no "</strong>", indexOf gives -1,
                // substring throws and the count keeps its old value.
                CarFolioMainActivity.NumbersOfCarsFound = Default.removeNonDigits(RemoveRest.substring(0, RemoveRest.indexOf("</strong>")).trim());
            } catch (IndexOutOfBoundsException E) {}
        }

        // The marker is checked in the whole page but searched in RemoveRest, so cards before the
        // first "<strong>" are not collected. When the page has no marker at all, the three fields
        // are not assigned and stay null on a fresh task.
        if (xmlString.contains("<div class=\"grid-card item ")) {
            try {
                CarsHttpLink="";
                CarsNameList="";
                CarsSpecInfo = "";
                int start = 0;
                while (true){
                    start = RemoveRest.indexOf("<div class=\"grid-card item ", start);
                    if(start ==-1){
                        break;
                    }

                    // 27 is the length of `<div class="grid-card item `, so the block begins right
                    // after the marker.
                    start = start+27;
                    // A card's block runs to the next "/small>", or to the end of the page when
                    // there is none.
                    int end = RemoveRest.indexOf("/small>", start);
                    if(end ==-1){
                        end = RemoveRest.length();
                    }
                    String NameBlockOfText = RemoveRest.substring(start,end);

                    String CarHttp = "";
                    if(NameBlockOfText.contains("<a href=\"")) {
                        try {
                            // 9 is the length of `<a href="`, and the link runs to the next double
                            // quote. With no closing quote, the substring throws and CarHttp stays
                            // empty.
                            String CarHttptext = NameBlockOfText.substring(NameBlockOfText.indexOf("<a href=\"") + 9);
                            CarHttp = CarHttptext.substring(0, CarHttptext.indexOf("\""));
                        } catch (IndexOutOfBoundsException ignored) { }
                    }
                    // Every card adds one link entry, empty when it has no whole link, so
                    // positions line up with CarsNameList.
                    CarsHttpLink = CarsHttpLink + CarHttp + "%%!!%%";


                    String Year;
                    try {
                        if(NameBlockOfText.contains("title=\"Year\">")) {
                            // 13 is the length of `title="Year">`, and the value runs to the next
                            // "<". A missing tag, or no "<" after it, gives an empty year.
                            String YearText = NameBlockOfText.substring(NameBlockOfText.indexOf("title=\"Year\">") + 13);
                            Year = YearText.substring(0, YearText.indexOf("<"));
                        } else {
                           Year="";
                        }
                    } catch (IndexOutOfBoundsException ignored) { Year = "";}

                    String Manufacturer;
                    try {
                         if(NameBlockOfText.contains("title=\"Manufacturer\">")) {
                             // 21 is the length of `title="Manufacturer">`, and the value is cut
                             // the same way as the year.
                             String ManuText = NameBlockOfText.substring(NameBlockOfText.indexOf("title=\"Manufacturer\">") + 21);
                             Manufacturer = ManuText.substring(0, ManuText.indexOf("<"));
                         } else {
                             Manufacturer="";
                         }
                    } catch (IndexOutOfBoundsException ignored) { Manufacturer="";}


                    String ModelName;
                    try {
                        if(NameBlockOfText.contains("title=\"Model name\">")) {
                            // 19 is the length of `title="Model name">`.
                            String ModelText = NameBlockOfText.substring(NameBlockOfText.indexOf("title=\"Model name\">") + 19);
                            ModelName = ModelText.substring(0, ModelText.indexOf("<"));
                        } else {
                            ModelName="";
                        }
                    } catch (IndexOutOfBoundsException ignored) { ModelName="";}

                    // Missing parts leave their spaces in place; for example, no year with
                    // Manufacturer "A" and ModelName "B" gives the entry " A B".
                    CarsNameList = CarsNameList + Year +" "+ Manufacturer +" "+ ModelName +"%%!!%%";


                    String SpecText1 = "";
                    try {
                        if(NameBlockOfText.contains("<div class=\"rest\">")) {
                            // 18 is the length of `<div class="rest">`. The spec runs up to the
                            // footer div; a card with no rest or no footer adds an empty entry.
                            String SpecText= NameBlockOfText.substring(NameBlockOfText.indexOf("<div class=\"rest\">") + 18);
                            SpecText1 = SpecText.substring(0, SpecText.indexOf("<div class=\"footer\">"));
                        }
                    } catch (IndexOutOfBoundsException ignored) { }
                    CarsSpecInfo = CarsSpecInfo + SpecText1 + "%%!!%%";
                    // Searching resumes one character past the start of this block's "/small>", so
                    // any marker inside the block is skipped. When end is the page length, the
                    // next indexOf returns -1 and the loop stops.
                    start = end +1;
                }
                // "&#47;" is the HTML entity for "/".
                CarsNameList = CarsNameList.replace("&#47;", "/");
                // These replacements work on every entry at once, and "%%!!%%" contains none of
                // the removed pieces, so entries stay apart. Order matters: `<span class="doors"`
                // only becomes `<span doors` once "class", "=" and the quotes are gone. Likewise,
                // `<abbr title="kilowatts">` shrinks to `<abbr kilowatts>` before "<abbr" and then
                // "kilowatts>" are removed.
                CarsSpecInfo = CarsSpecInfo.replace("</abbr>", "");
                // "&#8203;" is a zero-width space after a slash.
                CarsSpecInfo = CarsSpecInfo.replace("/&#8203;", "/");
                CarsSpecInfo = CarsSpecInfo.replace("&#47;", "/");
                CarsSpecInfo = CarsSpecInfo.replace("<sup>", "");
                CarsSpecInfo = CarsSpecInfo.replace("</sup>", "");
                CarsSpecInfo = CarsSpecInfo.replace("<div", "");
                CarsSpecInfo = CarsSpecInfo.replace("class", "");
                CarsSpecInfo = CarsSpecInfo.replace("=", "");
                CarsSpecInfo = CarsSpecInfo.replace("fuel", "");
                CarsSpecInfo = CarsSpecInfo.replace("petrol", "");
                CarsSpecInfo = CarsSpecInfo.replace("title", "");
                CarsSpecInfo = CarsSpecInfo.replace("</div>", "");
                CarsSpecInfo = CarsSpecInfo.replace("aspiration", "");
                // Removing "natur" and then "ally" deletes the word "naturally" in two steps.
                CarsSpecInfo = CarsSpecInfo.replace("natur", "");
                CarsSpecInfo = CarsSpecInfo.replace("ally", "");
                CarsSpecInfo = CarsSpecInfo.replace("aspirated", "");
                CarsSpecInfo = CarsSpecInfo.replace("\"", "");
                // At this point the span openings have lost their class markup, and each is turned
                // into a "/" between spec values.
                CarsSpecInfo = CarsSpecInfo.replace("<span doors", "/");
                CarsSpecInfo = CarsSpecInfo.replace("<span layout", "/");
                CarsSpecInfo = CarsSpecInfo.replace("</span", "");
                CarsSpecInfo = CarsSpecInfo.replace("<abbr","");
                CarsSpecInfo = CarsSpecInfo.replace(">FR>","");
                CarsSpecInfo = CarsSpecInfo.replace("<span gearbox>","");
                CarsSpecInfo = CarsSpecInfo.replace(">3M>","");
                CarsSpecInfo = CarsSpecInfo.replace("<span volume>","");
                CarsSpecInfo = CarsSpecInfo.replace("cubic centimetres>","");
                CarsSpecInfo = CarsSpecInfo.replace("cubic inches>","");
                CarsSpecInfo = CarsSpecInfo.replace("<span body>","");
                CarsSpecInfo = CarsSpecInfo.replace(">4M>","");
                CarsSpecInfo = CarsSpecInfo.replace("<span power>","");
                CarsSpecInfo = CarsSpecInfo.replace("Pferdestärke>","");
                CarsSpecInfo = CarsSpecInfo.replace("brake horsepower>","");
                CarsSpecInfo = CarsSpecInfo.replace("kilowatts>","");
                CarsSpecInfo = CarsSpecInfo.replace("<span weight>","");
                CarsSpecInfo = CarsSpecInfo.replace("kilograms>","");
                CarsSpecInfo = CarsSpecInfo.replace(">3A>","");
                CarsSpecInfo = CarsSpecInfo.replace(">4A>","");
                CarsSpecInfo = CarsSpecInfo.replace(">5M>","");
                // "/>" goes first, and the last rule then drops every ">" still left.
                CarsSpecInfo = CarsSpecInfo.replace("/>","");
                CarsSpecInfo = CarsSpecInfo.replace(">","");

            } catch (IndexOutOfBoundsException ignored) { }
        }
    }
}
