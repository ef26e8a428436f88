// Injected into each page the web video browser opens (RawVideoReader reads it): hands the app
// (window.videoCollector.addVideo, WebVideoController) the source of each video on the page now,
// and of each video the page starts playing later.
(function () {
  function report(video) {
    var src = video.currentSrc || video.src;
    if (!src) {
      var sources = video.getElementsByTagName('source');
      if (sources.length > 0) src = sources[0].src;
    }
    if (src) window.videoCollector.addVideo(src);
  }
  var videos = document.getElementsByTagName('video');
  for (var i = 0; i < videos.length; i++) report(videos[i]);
  document.addEventListener('play', function (e) {
    if (e.target.tagName == 'VIDEO') report(e.target);
  }, true);
})();
