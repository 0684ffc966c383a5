package vcam.dk.nummerplade.carfolio;

/**
 * Shows the spec HTML that SearchCarSpec cut out of a carfolio car page on the model screen.
 */
public class CarFolioHttp {

    public static void BuildHttp(String Html) {
        CarFolioMainActivity.webViewCarSpec.loadDataWithBaseURL(CarFolioMainActivity.CarfolioHttp, Html, "text/html", "UTF-8", null);
    }
}
