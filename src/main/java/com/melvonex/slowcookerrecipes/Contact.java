/*
 * Holds one record of any of several kinds, each kept in its own group of fields marked by a name
 * suffix: the unsuffixed recipe fields, then suffixes 2, 3, 4, 5 and 6. Each constructor fills at
 * most one group, and the getters and setters read or write single fields, so fields outside the
 * group in use stay null or 0. The constructors differ only in how many String arguments they
 * take, and that count picks the group. Nothing in the class records which kind was built, so a
 * caller must know which accessors apply.
 */
package com.melvonex.slowcookerrecipes;

public class Contact {
    /**
     * Group-specific fields; the int ones are set only through their setters, as no constructor
     * takes them.
     */
    int  _sid2, _id3, _id4, _sid5;
    String _id2, _name2, _ingrediants2, _url3, _response3, _settime4, _ringtime4, _note4;
    String _storyurl5, _storyimgurl5, _auther5, _autherimg5, _storytitle5, _storydesc5;
    String _search6;
    /**
     * Fields of the full recipe record, filled by the eight- and nine-argument constructors.
     */
    int _id;
    String _name;
    String _imageurl;
    String _duration;
    String _ingrediants;
    String _directions;
    String _servings;
    String _calory;
    String _nutfacts;
    /**
     * Leaves every field null or 0, for filling through setters.
     */
    public Contact() {

    }

    /**
     * Full recipe record with a known id.
     */
    public Contact(int id, String _name, String _imageurl, String _duration, String _ingrediants, String _directions, String _servings, String _calory, String _nutfacts) {
        this._id = id;
        this._name = _name;
        this._imageurl = _imageurl;
        this._duration = _duration;
        this._ingrediants = _ingrediants;
        this._directions = _directions;
        this._servings = _servings;
        this._calory = _calory;
        this._nutfacts = _nutfacts;
    }
    /**
     * Same recipe fields without an id, so getID returns 0 until setID is called.
     */
    public Contact(String _name, String _imageurl, String _duration, String _ingrediants, String _directions, String _servings, String _calory, String _nutfacts) {
        this._name = _name;
        this._imageurl = _imageurl;
        this._duration = _duration;
        this._ingrediants = _ingrediants;
        this._directions = _directions;
        this._servings = _servings;
        this._calory = _calory;
        this._nutfacts = _nutfacts;
    }
    // Getting ID
    public int getID() {
        return this._id;
    }

    // Setting id
    public void setID(int id) {
        this._id = id;
    }

    // Getting name
    public String getName() {
        return this._name;
    }

    // Setting name
    public void setName(String name) {
        this._name = name;
    }

    // Getting image url
    public String getImageurl() {
        return this._imageurl;
    }

    // Setting image url
    public void setImageurl(String imageurl) {
        this._imageurl = imageurl;
    }

    public String getDuration() {
        return this._duration;
    }

    public void setDuration(String duration) {
        this._duration = duration;
    }

    public String getIngrediants() {
        return this._ingrediants;
    }

    public void setIngrediants(String ingrediants) {
        this._ingrediants = ingrediants;
    }

    public String getDirections() {
        return this._directions;
    }

    public void setDirections(String directions) {
        this._directions = directions;
    }

    public String getServings() {
        return this._servings;
    }

    public void setServings(String servings) {
        this._servings = servings;
    }

    public String getCalory() {
        return this._calory;
    }

    public void setCalory(String calory) {
        this._calory = calory;
    }

    public String getNutfacts() {
        return this._nutfacts;
    }

    public void setNutfacts(String nutfacts) {
        this._nutfacts = nutfacts;
    }

    /**
     * Three-string form fills the suffix-2 group; the id is kept as a String, separate from the
     * int _sid2 reached only through getSID2 and setSID2.
     */
    public Contact(String id2, String name2, String ingrediants2){
        this._id2 = id2;
        this._name2 = name2;
        this._ingrediants2 = ingrediants2;
    }
    public int getSID2(){
        return this._sid2;
    }
    public String getID2(){
        return this._id2;
    }
    public String getName2(){
        return this._name2;
    }
    public String getIng2(){
        return this._ingrediants2;
    }
    public void setSID2(int sid2){
        this._sid2 = sid2;
    }
    public void setID2(String id2){
        this._id2 = id2;
    }
    public void setName2(String name2){
        this._name2 = name2;
    }
    public void setIng2(String ingrediants2){
        this._ingrediants2 = ingrediants2;
    }

    /**
     * Two-string form fills the suffix-3 url and response, and _id3 stays 0.
     */
    public Contact(String url, String response){
        this._url3 = url;
        this._response3 = response;
    }
    public int getID3(){
        return this._id3;
    }
    public String getURL3(){
        return this._url3;
    }
    public String getRESPONSE3(){
        return this._response3;
    }

    public void setID3(int id3){
        this._id3 = id3;
    }
    public void setURL3(String url3){
        this._url3 = url3;
    }
    public void setRESPONSE3(String response3){
        this._response3 = response3;
    }

    /**
     * The suffix-4 fields have no constructor and are filled only through these setters, after any
     * constructor.
     */
    public int getID4(){
        return this._id4;
    }
    public String getSETTIME4(){
        return this._settime4;
    }
    public String getRINGTIME4(){
        return this._ringtime4;
    }
    public String getNOTE4(){
        return this._note4;
    }

    public void setID4(int id4){
        this._id4 = id4;
    }
    public void setSETTIME4(String settime4){
        this._settime4 = settime4;
    }
    public void setRINGTIME4(String ringtime4){
        this._ringtime4 = ringtime4;
    }
    public void setNOTE4(String note4){
        this._note4 = note4;
    }

    /**
     * Six-string form fills the suffix-5 group, which getStoryurl and the other accessors below
     * read and write.
     */
    public Contact(String storyurl5, String storyimgurl5, String auther5, String autherimg5, String storytitle5, String storydesc5){
        this._storyurl5 = storyurl5;
        this._storyimgurl5 = storyimgurl5;
        this._auther5 = auther5;
        this._autherimg5 = autherimg5;
        this._storytitle5 = storytitle5;
        this._storydesc5 = storydesc5;
    }
    public String getStoryurl(){
        return this._storyurl5;
    }
    public String getStoryimgurl(){
        return this._storyimgurl5;
    }
    public String getAuther(){
        return this._auther5;
    }
    public String getAutherimg(){
        return this._autherimg5;
    }
    public String getStorytitle(){
        return this._storytitle5;
    }
    public String getStorydesc(){
        return this._storydesc5;
    }
    public void setStoryurl(String storyurl5){
        this._storyurl5 = storyurl5;
    }
    public void setStoryimgurl(String storyimgurl5){
        this._storyimgurl5 = storyimgurl5;
    }
    public void setAuther(String auther5){
        this._auther5 = auther5;
    }
    public void setAutherimg(String autherimg5){
        this._autherimg5 = autherimg5;
    }
    public void setStorytitle(String storytitle5){
        this._storytitle5 = storytitle5;
    }
    public void setStorydesc(String storydesc5){
        this._storydesc5 = storydesc5;
    }

    /**
     * One-string form stores only _search6, read by getSearches.
     */
    public Contact(String search6){
        this._search6 = search6;
    }
    public String getSearches(){
        return this._search6;
    }
    public void setSearches(String search6){
        this._search6 = search6;
    }
}
