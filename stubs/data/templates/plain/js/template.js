/*
 * Script of the content stand-in's plain article template (stubs/data/templates/plain): it tells
 * the reader through "web:" addresses, which ArticleWebViewClient reads, that the page is laid
 * out (web:pageloaded), which picture was tapped (web:getimageclick;index=N, N counting the
 * article's pictures from 0 as their seq does) and which video was tapped (web:getvideoclick;URL).
 * window.pris, with the page's size and orientation, is set by the reader before this script.
 */
(function () {
	var pris = window.pris = window.pris || {};

	function send(url) {
		window.location.href = url;
	}

	// the reader asks for this after a turn of the screen, and waits for web:orichangeloaded
	pris.updateOrientation = function (orientation, width, height) {
		pris.orientation = orientation;
		pris.webWidth = width;
		pris.webHeight = height;
		send("web:orichangeloaded");
	};

	window.addEventListener("load", function () {
		var holder = document.getElementById("holder");
		var images = holder.getElementsByTagName("img");
		for (var i = 0; i < images.length; i++) {
			images[i].addEventListener("click", (function (index) {
				return function () {
					send("web:getimageclick;index=" + index);
				};
			})(i));
		}
		var videos = holder.getElementsByTagName("video");
		for (var j = 0; j < videos.length; j++) {
			videos[j].addEventListener("click", (function (video) {
				return function (event) {
					event.preventDefault();
					send("web:getvideoclick;" + (video.currentSrc || video.getAttribute("src")));
				};
			})(videos[j]));
		}
		send("web:pageloaded");
	});
})();
